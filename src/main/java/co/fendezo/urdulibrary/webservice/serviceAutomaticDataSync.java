/*
 * Brings the local title and content tables in line with the web service in the background. The
 * task compares the locally stored data version with the one from GetDataVersion. A newer remote
 * version pulls the sections added since the local version, plus each one's contents, and then
 * stores the new version. Otherwise, once the saved daily-update time has passed, every title
 * section for the current language is refreshed. The outer success and bIsDailyUpdate fields carry
 * the outcome to onPostExecute, which either schedules the next daily update or posts a
 * new-content notification.
 */
package co.fendezo.urdulibrary.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import co.fendezo.urdulibrary.dal.tblContents;
import co.fendezo.urdulibrary.dal.tblTitleSection;
import co.fendezo.urdulibrary.dal.tblUserSettings;
import co.fendezo.urdulibrary.misc.Global;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;

import org.ksoap2.serialization.SoapObject;

public class serviceAutomaticDataSync {
    Context context;
    /**
     * Written by the background task and read in onPostExecute; neither flag is ever cleared, so a
     * second download on the same instance starts with the first run's values.
     */
    boolean success = false;
    boolean bIsDailyUpdate = false;
    tblUserSettings settings;
    public void download(Context p_context){
        this.context = p_context;

        // The work runs on an AsyncTask, so download returns at once and the outcome is handled
        // later in onPostExecute.
        new downloadDataAsync().execute();
    }

    private class downloadDataAsync extends AsyncTask<Object, String,String> {

        @Override
        protected String doInBackground(Object... params) {
            try{
                tblUserSettings settingsLocal = new tblUserSettings();
                tblUserSettings settingsRemote = null;

                // With no local DataVersion setting nothing is synced at all, since both branches
                // sit inside the null check.
                settingsLocal = settingsLocal.get(Global.appUserSettings.DataVersion.toString());
                settingsRemote = getDataVersion();

                if (settingsLocal != null) {
                    // Versions compare as integers: for example, local "5" and remote "7" requests
                    // sections newer than version 5 and then stores "7". A null from
                    // getDataVersion, meaning no response or an empty list, makes this line throw,
                    // and the catch ends the attempt.
                    if(Integer.parseInt(settingsRemote.strValue)>Integer.parseInt(settingsLocal.strValue)){
                        getNewTitleSections(Integer.parseInt(settingsLocal.strValue));

                        // Stored only after every new section and its contents have been
                        // processed, so a failure part-way keeps the old version and the next run
                        // asks again from it.
                        settingsLocal.addUpdate(settingsRemote);

                        success = true;
                    }
                    else
                    {
                        settingsLocal = new tblUserSettings();
                        settingsLocal = settingsLocal.get(Global.appUserSettings.DbDailyUpdateDate.toString());

                        // The stored value is milliseconds as a decimal string, as written by
                        // onPostExecute, and is turned back into a date before being compared with
                        // Global.getDate().
                        if(Global.getDate().getTimeInMillis()>Global.convertMilliesToDate(Long.parseLong(settingsLocal.strValue)).getTimeInMillis()){
                            getTitleSections();

                            success = true;
                            bIsDailyUpdate = true;
                        }

                    }
                }
            }
            catch (Exception e)
            {
                // Parse errors, a missing setting or a failed service call anywhere in the sync
                // end here, leaving the flags as they were.
                e.printStackTrace();
            }

            // The return value is the same whatever happened; only the flags report the outcome.
            return "Success";
        }

        @Override
        protected void onPostExecute(String result) {
            if(success){
                // A daily refresh moves DbDailyUpdateDate to the next scheduled time, so the check
                // in doInBackground skips until then; a version update instead posts the
                // notification and leaves that date alone.
                if(bIsDailyUpdate){
                    settings = new tblUserSettings();

                    settings.strKey = Global.appUserSettings.DbDailyUpdateDate.toString();
                    settings.strValue = String.valueOf(Global.getNextDailyUpdateDate().getTimeInMillis());

                    settings.addUpdate(settings);
                    }
                else
                {
                    Global.createNewContentNotification("New Content available!");
                }
            }
         }

       public Calendar convertServiceDateToMillies(String pDate) {
            Date dt = null;

            try {
                // Parses the service timestamp pattern in the device's default time zone and
                // returns null if the text does not match.
                dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(pDate);
                Calendar c = Calendar.getInstance();
                c.setTime(dt);
                return (c);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Refreshes every title section for the current language through update. The records
         * passed to update leave unset the fields that only getNewTitleSections fills, such as the
         * add date, like count and sync status.
         */
        public void getTitleSections() {
            Dictionary<String, String> params = new Hashtable<String, String>();
            SoapObject objArray = null;

            params.put("languageType", Global.strLanguage);

            // A null result, meaning no response, leaves the local sections unchanged.
            objArray = Global.callService("GetTitleSectionsByLanguage", params);

            if(objArray!=null)
            {
                // The service wraps the list in its first property; each child of that list is one
                // title section.
                SoapObject objArrayResponse = (SoapObject)objArray.getProperty(0);

                for (int i = 0; i < objArrayResponse.getPropertyCount(); i++) {
                    SoapObject objResponse = (SoapObject) objArrayResponse.getProperty(i);

                    tblTitleSection tblTitleSection = new tblTitleSection();

                    tblTitleSection.nId = Integer.parseInt(objResponse.getProperty("nId").toString());
                    tblTitleSection.strDescription = objResponse.getProperty("strDescription").toString();
                    tblTitleSection.strReference = objResponse.getProperty("strReference").toString();
                    tblTitleSection.strTag1 = objResponse.getProperty("strTag1").toString();
                    tblTitleSection.strTag2 = objResponse.getProperty("strTag2").toString();
                    tblTitleSection.strTag3 = objResponse.getProperty("strTag3").toString();
                    tblTitleSection.strTitle = objResponse.getProperty("strTitle").toString();
                    tblTitleSection.strType = objResponse.getProperty("strType").toString();
                    tblTitleSection.bIsPaid = Boolean.parseBoolean(objResponse.getProperty("bIsPaid").toString());

                    // Free sections count as purchased; paid ones start unpurchased.
                    if(tblTitleSection.bIsPaid)
                    {
                        tblTitleSection.bIsPurchased = false;
                    }
                    else
                    {
                        tblTitleSection.bIsPurchased = true;
                    }

                    tblTitleSection.nPrice = Float.parseFloat(objResponse.getProperty("nPrice").toString());
                    tblTitleSection.nMainSectionId = Integer.parseInt(objResponse.getProperty("nMainSectionId").toString());
                    tblTitleSection.strStoreId = objResponse.getProperty("strStoreId").toString();
                    tblTitleSection.bIsDownloaded = false;
                    tblTitleSection.nNoOfDownloads = Integer.parseInt(objResponse.getProperty("nNoOfDownloads").toString());
                    tblTitleSection.nNoOfViews = Integer.parseInt(objResponse.getProperty("nNoOfViews").toString());
                    tblTitleSection.bIsLiked = Boolean.parseBoolean(objResponse.getProperty("bIsLiked").toString());
                    tblTitleSection.strWriter =  objResponse.getProperty("strWriter").toString();
                    tblTitleSection.strYear = objResponse.getProperty("strYear").toString();

                    tblTitleSection.update(tblTitleSection);
                }
            }
        }

        /**
         * Fetches sections added after p_versionId for the current language, inserts each with
         * add, and pulls its contents straight away.
         */
        public void getNewTitleSections(int p_versionId) {
            Dictionary<String, String> params = new Hashtable<String, String>();
            SoapObject objArray = null;

            params.put("versionId", String.valueOf(p_versionId));
            params.put("languageType", Global.strLanguage);

            objArray = Global.callService("GetTitleSectionsByVersion", params);

            if(objArray!=null)
            {
                SoapObject objArrayResponse = (SoapObject)objArray.getProperty(0);

                for (int i = 0; i < objArrayResponse.getPropertyCount(); i++) {
                    SoapObject objResponse = (SoapObject) objArrayResponse.getProperty(i);

                    tblTitleSection tblTitleSection = new tblTitleSection();

                    tblTitleSection.nId = Integer.parseInt(objResponse.getProperty("nId").toString());
                    tblTitleSection.strDescription = objResponse.getProperty("strDescription").toString();
                    tblTitleSection.strReference = objResponse.getProperty("strReference").toString();
                    tblTitleSection.strTag1 = objResponse.getProperty("strTag1").toString();
                    tblTitleSection.strTag2 = objResponse.getProperty("strTag2").toString();
                    tblTitleSection.strTag3 = objResponse.getProperty("strTag3").toString();
                    tblTitleSection.strTitle = objResponse.getProperty("strTitle").toString();
                    tblTitleSection.strType = objResponse.getProperty("strType").toString();
                    tblTitleSection.bIsPaid = Boolean.parseBoolean(objResponse.getProperty("bIsPaid").toString());

                    if(tblTitleSection.bIsPaid)
                    {
                        tblTitleSection.bIsPurchased = false;
                    }
                    else
                    {
                        tblTitleSection.bIsPurchased = true;
                    }

                    tblTitleSection.nPrice = Float.parseFloat(objResponse.getProperty("nPrice").toString());
                    tblTitleSection.nMainSectionId = Integer.parseInt(objResponse.getProperty("nMainSectionId").toString());
                    tblTitleSection.strStoreId = objResponse.getProperty("strStoreId").toString();
                    tblTitleSection.bIsDownloaded = false;
                    tblTitleSection.nNoOfDownloads = Integer.parseInt(objResponse.getProperty("nNoOfDownloads").toString());
                    tblTitleSection.nNoOfViews = Integer.parseInt(objResponse.getProperty("nNoOfViews").toString());
                    tblTitleSection.bIsLiked = Boolean.parseBoolean(objResponse.getProperty("bIsLiked").toString());
                    tblTitleSection.strWriter =  objResponse.getProperty("strWriter").toString();
                    tblTitleSection.strYear = objResponse.getProperty("strYear").toString();
                    // A timestamp that fails to parse gives a null Calendar here, and the
                    // resulting exception ends the whole sync in the catch in doInBackground,
                    // skipping later sections.
                    tblTitleSection.dtAddDate = String.valueOf(convertServiceDateToMillies(objResponse.getProperty("dtDateTime").toString()).getTimeInMillis());
                    tblTitleSection.nNoOfLikes = Integer.parseInt(objResponse.getProperty("nRatings").toString());
                    // Starts false; getContents sets it to true for this id once the contents call
                    // gets a response, so a section still false had no contents response.
                    tblTitleSection.bIsSyncComplete = false;
                    tblTitleSection.nLastReadPosition = 0;

                    // Inserted before getContents, which later updates this section's sync status.
                    tblTitleSection.add(tblTitleSection);
                    getContents(tblTitleSection.nId);
                }
            }
        }


        /**
         * Saves each content item of one title section through update, then marks the section as
         * synced. The mark is set whenever the service responds, even with an empty list.
         */
        public void getContents(int p_nTitleSectionId) {
            Dictionary<String, String> params = new Hashtable<String, String>();
            SoapObject objArray = null;
            tblTitleSection tblTitleSection;

            params.put("TitleId", String.valueOf(p_nTitleSectionId));

            tblTitleSection = new tblTitleSection();

            objArray = Global.callService("GetContents", params);

            if(objArray!=null)
            {
                SoapObject objArrayResponse = (SoapObject)objArray.getProperty(0);

                for (int i = 0; i < objArrayResponse.getPropertyCount(); i++) {
                    SoapObject objResponse = (SoapObject) objArrayResponse.getProperty(i);

                    tblContents tblContents = new tblContents();

                    tblContents.nId = Integer.parseInt(objResponse.getProperty("nId").toString());

                    Log.i( "app content start", String.valueOf(tblContents.nId));

                    tblContents.strDescription = objResponse.getProperty("strDescription").toString();
                    tblContents.strReference = objResponse.getProperty("strReference").toString();
                    tblContents.strTag1 = objResponse.getProperty("strTag1").toString();
                    tblContents.strTag2 = objResponse.getProperty("strTag2").toString();
                    tblContents.strTag3 = objResponse.getProperty("strTag3").toString();
                    tblContents.strTitle = objResponse.getProperty("strTitle").toString();
                    tblContents.bIsTrial = Boolean.parseBoolean(objResponse.getProperty("bIsTrial").toString());
                    // Each content starts not downloaded, never played and with its file marked
                    // available.
                    tblContents.bIsDownloaded = false;
                    tblContents.nTitleSectionId = Integer.parseInt(objResponse.getProperty("nTitleSectionId").toString());
                    tblContents.strDuration = objResponse.getProperty("strDuration").toString();
                    tblContents.nNoOfDownloads = Integer.parseInt(objResponse.getProperty("nNoOfDownloads").toString());
                    tblContents.strFileName = objResponse.getProperty("strFileName").toString();
                    tblContents.nNoOfPlayed = 0;
                    tblContents.bIsIndex = Boolean.parseBoolean(objResponse.getProperty("bIsIndex").toString());
                    tblContents.bIsCover = Boolean.parseBoolean(objResponse.getProperty("bIsCover").toString());
                    tblContents.nRatings = Integer.parseInt(objResponse.getProperty("nRatings").toString());
                    tblContents.bIsFileAvailable = true;

                    tblContents.update(tblContents);
                 }

                // Skipped when the service returns null, leaving the section's bIsSyncComplete
                // false.
                tblTitleSection.updateSyncStatus(p_nTitleSectionId, true);
            }
        }

       /**
        * Reads the server's data version from the strDefaultValue of the first returned item and
        * wraps it as a DataVersion setting, ready to store with addUpdate. Returns null when the
        * service gives no response or an empty list.
        */
       private tblUserSettings getDataVersion()
       {
           SoapObject objArrayResponse = null;
           SoapObject objArray = null;
           SoapObject objResponse = null;
           tblUserSettings returnUserSettings = null;

           objArray = Global.callService("GetDataVersion");

           if (objArray != null) {
               objArrayResponse = (SoapObject) objArray.getProperty(0);

               if (objArrayResponse.getPropertyCount() > 0) {

                   objResponse = (SoapObject) objArrayResponse.getProperty(0);
                   tblUserSettings userSettings = new tblUserSettings();

                   userSettings.strKey = Global.appUserSettings.DataVersion.toString();
                   userSettings.strValue = objResponse.getProperty("strDefaultValue").toString();
                   returnUserSettings = userSettings;
               }
            }

            return returnUserSettings;
        }
    }
}
