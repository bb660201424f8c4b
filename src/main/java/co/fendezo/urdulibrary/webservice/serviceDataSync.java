/*
 * Pulls catalogue rows, tags, bookmarks and images from the SOAP service behind
 * Global.callService, fetching files over FTP with credentials the service returns, or over HTTP
 * from Global.strFileServerUrl. Each public method saves its Context, and any content row or title
 * section, in shared fields and then starts an inner AsyncTask. Background steps write rows
 * through the dal classes and files under Global.strAppDataDir. onPostExecute closes any dialog
 * and passes a result dictionary to the context, cast to IDataImportResponse or BaseActivity.
 * Tasks read the shared fields while running, so one instance handles one operation at a time.
 */
package co.fendezo.urdulibrary.webservice;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import co.fendezo.urdulibrary.BaseActivity;
import co.fendezo.urdulibrary.BookActivity;
import co.fendezo.urdulibrary.R;
import co.fendezo.urdulibrary.dal.tblBookmarks;
import co.fendezo.urdulibrary.dal.tblContentDataObject;
import co.fendezo.urdulibrary.dal.tblContents;
import co.fendezo.urdulibrary.dal.tblMainSection;
import co.fendezo.urdulibrary.dal.tblTags;
import co.fendezo.urdulibrary.dal.tblTitleSection;
import co.fendezo.urdulibrary.dal.tblUserSettings;
import co.fendezo.urdulibrary.misc.FtpAndroidClient;
import co.fendezo.urdulibrary.misc.Global;
import co.fendezo.urdulibrary.misc.IDataImportResponse;
import co.fendezo.urdulibrary.service.ContentsSyncService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;

import org.apache.commons.net.ftp.FTP;
import org.ksoap2.serialization.SoapObject;

public class serviceDataSync
{
    /**
     * Result dictionary handed to the caller's callback. Most onPostExecute methods replace it
     * with a new Hashtable before filling it, so a dictionary already passed to a callback is not
     * refilled by a later task.
     */
    Dictionary<String, String> resultParams = new Hashtable<String, String>();
    /**
     * Set by every public entry point and read by every task's onPostExecute. The initial import
     * casts it to BaseActivity and the other tasks cast it to IDataImportResponse, so a context of
     * another kind throws ClassCastException when the result arrives.
     */
    Context context;
    /**
     * Dialog shown by several entry points and closed in the matching onPostExecute. downloadPage
     * and downloadAllPages build their own in onPreExecute, while downloadContents, downloadCover
     * and downloadByUrl show none.
     */
    ProgressDialog progress;
    /**
     * Content row for the current single download. downloadFile, downloadCover and downloadPage
     * set it, syncCovers overwrites it for each title, and the page and data tasks mark it
     * downloaded when they succeed.
     */
    tblContents content = new tblContents();
    /**
     * Title section read by downloadAllPages and downloadByUrl. It is also the row whose
     * updateSyncStatus records that a title's contents were fetched.
     */
    tblTitleSection titleSection = new tblTitleSection();

    /**
     * Starts the first full import behind a dialog. FillDataAsync reports through
     * BaseActivity.callbackDownloadCompleteSuccess with the key SyncPrimary. As with any
     * AsyncTask, execute must be called from the main thread.
     */
    public void downloadInitialData(Context _this)
    {
        context = _this;
        progress = ProgressDialog.show(context, "Importing library", "Please Wait...");
        FillDataAsync importer = new FillDataAsync();
        importer.execute("");
    }

    /**
     * Downloads one content file over FTP. _params must hold the content id under "id", and
     * _content should be that same row. The id drives the download, while _content is the row
     * flagged as downloaded and replaced in Global.lstContentPlayList.
     */
    public void downloadFile(Context _this, Dictionary<String, String> _params, tblContents _content)
    {
        content = _content;
        context = _this;
        progress = ProgressDialog.show(context, "Downloading", "Please Wait....");

        downloadDataAsync DownloadData = new downloadDataAsync();
        DownloadData.execute(_this, _params);
    }

    /**
     * Sends one bookmark's content id for the logged-in user. The callback gets "bookmarks" as "1"
     * only when the service answered true.
     */
    public void uploadBookmarks(Context _this, tblBookmarks _bookmarks)
    {
        context = _this;
        progress = ProgressDialog.show(context, "Sync Bookmarks", "Please Wait....");

        uploadBookmarksAsync uploadBooks = new uploadBookmarksAsync();
        uploadBooks.execute(_bookmarks);
    }

    /**
     * Pulls the user's bookmarks into the local table and reports "bookmarksync" as "1" or "0".
     */
    public void downloadBookmarks(Context _context)
    {
        context = _context;
        progress = ProgressDialog.show(context, "Syncing User Data", "Please Wait....");

        downloadBookmarksAsync dloadbook = new downloadBookmarksAsync();
        dloadbook.execute();
    }

    /**
     * Reloads the tag list for Global.strLanguage and reports "tagsync" as "1" or "0".
     */
    public void downloadTags(Context _context)
    {
        context = _context;
        progress = ProgressDialog.show(context, "Syncing User Data", "Please Wait....");

        downloadTagsAsync dloadtags = new downloadTagsAsync();
        dloadtags.execute();
    }

    /**
     * Fetches contents for every title not yet marked sync complete, with no dialog and no
     * callback. It ends by showing a toast and stopping ContentsSyncService.
     */
    public void downloadContents(Context _context)
    {
        context = _context;
        downloadContentsAsync downcon = new downloadContentsAsync();
        downcon.execute();
    }

    /**
     * Fetches one cover file over FTP if it is not on disk, builds its thumbnail and reports
     * "downloadsingle". No dialog is shown.
     */
    public void downloadCover(Context _context, tblContents _contents)
    {
        content = _contents;
        context = _context;
        downloadCoverAsync downcover = new downloadCoverAsync();
        downcover.execute();
    }

    /**
     * Downloads one page image over HTTP. A dialog appears only when _contents matches
     * BookActivity.content, and the callback gets "downloadsingle".
     */
    public void downloadPage(Context _context, Dictionary<String, String> _params, tblContents _contents)
    {
        context = _context;
        content = _contents;
        downloadPageAsync downpage = new downloadPageAsync();
        downpage.execute(_context, _params);
    }

    /**
     * Downloads every page of _section that is not yet on disk, over HTTP, showing progress in a
     * system notification instead of a dialog.
     */
    public void downloadByUrl(Context _context, tblTitleSection _section)
    {
        context = _context;
        titleSection = _section;
        DownloadImageByUrlAsync dwnload = new DownloadImageByUrlAsync();
        dwnload.execute();
    }

    /**
     * Downloads every page of _section that is not yet on disk, over FTP, with a horizontal
     * progress dialog, then reports "download".
     */
    public void downloadAllPages(Context _context, tblTitleSection _section)
    {
        titleSection = _section;
        context = _context;

        downloadAllPagesAsync all = new downloadAllPagesAsync();
        all.execute();
    }

    /**
     * Returns false at once without waiting for the check. The version from GetDbVersion arrives
     * later under "param1" in checkForUpdatesCallback.
     */
    public boolean checkForUpdates(Context _context)
    {
        context = _context;
        progress = ProgressDialog.show(context, "Updates", "Checking for updates...");

        CheckForUpdatesAsync check = new CheckForUpdatesAsync();
        check.execute("");
        return false;
    }

    /**
     * Sends the purchase details to PurchaseTitle. The immediate true only means the task was
     * started; the outcome comes back as "purchase" "1" or "0".
     */
    public boolean buyTitleNow(Context _context, int _titleId, String _username, String _orderNo, String _token)
    {
        context = _context;
        progress = ProgressDialog.show(context, "Update", "Updating Data...");
        buyTitleAsync buy = new buyTitleAsync();
        buy.execute(String.valueOf(_titleId), _username, _orderNo, _token);
        return true;
    }

    /**
     * Runs the whole initial import on a background thread and reports its outcome to a
     * BaseActivity.
     */
    private class FillDataAsync extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                // Order matters: syncMainSections stores the titles of each section, and
                // syncCovers walks the stored titles, so covers must come last. An exception from
                // the first two steps skips the rest and reports "Failure". syncTags and
                // syncCovers catch their own errors, so theirs never reach this handler.
                syncDataVersion();
                syncMainSections();
                syncTags();
                syncCovers();
            }
            catch (Exception ex){
                Log.d("Error:@FillData", String.valueOf(ex.getMessage()));
                return "Failure";
            }
            return "";
        }
        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            BaseActivity _this = (BaseActivity)context;

            Dictionary<String, String> params = new Hashtable<String, String>();
            // An empty result means every step finished, so it is reported as "Success"; otherwise
            // the "Failure" text is passed through.
            params.put("SyncPrimary", result.equals("") ? "Success" : result);

            _this.callbackDownloadCompleteSuccess(params);
        }
    }

    private class CheckForUpdatesAsync extends AsyncTask<String, String, String> {
        /**
         * Stays "0" when GetDbVersion returns null or throws, so in those cases the callback
         * receives "0" as the version.
         */
        String res = "0";
        @Override
        protected String doInBackground(String... urls) {
            try {
                SoapObject DbVersion = Global.callService("GetDbVersion");
                if (DbVersion != null)
                {
                    res = DbVersion.getProperty(0).toString();
                }
            }
            catch (Exception ex){
            }
            return "Success";
        }
        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            progress.hide();
            IDataImportResponse _this = (IDataImportResponse)context;
            resultParams = new Hashtable<String, String>();
            resultParams.put("param1", res);
            _this.checkForUpdatesCallback(resultParams);
        }
    }

    /**
     * Records a purchase with the service. res keeps the text of the service's first property, and
     * only the exact string "true" becomes purchase "1".
     */
    private class buyTitleAsync extends AsyncTask<String, String, String> {
        String res = "0";

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Positions follow the execute call in buyTitleNow: title id, username, order
                // number, token.
                String titleId =  strings[0];
                String username =  strings[1];
                String orderNo =  strings[2];
                String token =  strings[3];

                Dictionary<String, String> dParams = new Hashtable<String, String>();
                dParams.put("Username", username);
                dParams.put("TitleId", titleId);
                dParams.put("OrderNo", orderNo);
                dParams.put("Token", token);

                SoapObject Purchase = Global.callService("PurchaseTitle", dParams);
                if (Purchase != null)
                {
                    res = Purchase.getProperty(0).toString();
                    if (res.equals("true"))
                    {

                    }
                }
            }
            catch (Exception ex){
                return "Success";
            }
            return "Success";
        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            progress.hide();
            IDataImportResponse _this = (IDataImportResponse)context;
            resultParams = new Hashtable<String, String>();
            if (res.equals("true"))
            {
                resultParams.put("purchase", "1");
            }
            else {
                resultParams.put("purchase", "0");
            }
            _this.callbackDownloadCompleteSuccess(resultParams);
        }
    }

    /**
     * Catches up content rows for titles whose bIsSyncComplete flag is still false. syncTitles
     * stores every title with that flag false, so after the initial import these are the titles
     * whose pages were never fetched.
     */
    private class downloadContentsAsync extends AsyncTask<String, Void, String>{
        @Override
        protected String doInBackground(String... strings) {
            try {
                tblTitleSection titles = new tblTitleSection();
                for (tblTitleSection title : titles.getTitles())
                {
                    // syncContents calls updateSyncStatus(id, true) once a title's list arrives.
                    // An exception here leaves the loop, so the remaining titles are not visited.
                    if (!title.bIsSyncComplete)
                    {
                        Log.i("title sync", String.valueOf(title.nId));
                        syncContents(title.nId);
                    }
                }
            }
            catch (Exception ex){
                Log.d("Error:@FillData", String.valueOf(ex.getMessage()));
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            Toast.makeText(context, "Sync Contents Completed", Toast.LENGTH_LONG).show();

            // Stops ContentsSyncService through the stored context. No callback is made, so the
            // toast is the only sign of completion.
            Intent i = new Intent(context, ContentsSyncService.class);
            context.stopService(i);
        }
    }

    /**
     * Reads the first entry of the GetDataVersion list and stores its strDefaultValue under the
     * DataVersion setting. It also stores the next daily update time, in milliseconds, under
     * DbDailyUpdateDate. With an empty list neither setting is written.
     */
    private void syncDataVersion(){
        SoapObject dataVersion = Global.callService("GetDataVersion");
        if (dataVersion != null)
        {
            dataVersion = (SoapObject) dataVersion.getProperty(0);
            if (dataVersion.getPropertyCount() > 0)
            {
                dataVersion = (SoapObject) dataVersion.getProperty(0);
                tblUserSettings dataVersionSetting = new tblUserSettings();
                dataVersionSetting.strKey = Global.appUserSettings.DataVersion.toString();
                dataVersionSetting.strValue = dataVersion.getProperty("strDefaultValue").toString();
                dataVersionSetting.addUpdate(dataVersionSetting);

                tblUserSettings nextDailyDateSetting = new tblUserSettings();
                nextDailyDateSetting.strKey = Global.appUserSettings.DbDailyUpdateDate.toString();
                nextDailyDateSetting.strValue = String.valueOf(Global.getNextDailyUpdateDate().getTimeInMillis());
                nextDailyDateSetting.addUpdate(nextDailyDateSetting);
            }
        }
    }

    /**
     * Saves each main section for Global.strLanguage and, right after each one, its titles through
     * syncTitles, so one call fills both levels.
     */
    private void syncMainSections()
    {
        Dictionary<String, String> dParams = new Hashtable<String, String>();
        dParams.put("Language", Global.strLanguage);

        SoapObject dMainSections = Global.callService("GetMainSections", dParams);
        if (dMainSections != null)
        {
            dMainSections = (SoapObject) dMainSections.getProperty(0);
            for (int i = 0; i < dMainSections.getPropertyCount(); i++) {
                SoapObject node = (SoapObject) dMainSections.getProperty(i);

                tblMainSection ms = new tblMainSection();
                // A non-numeric nId throws NumberFormatException. The exception ends this loop and
                // propagates to FillDataAsync, which reports Failure.
                ms.nId = Integer.parseInt(node.getProperty("nId").toString());
                Log.i("app main section start", String.valueOf(ms.nId));
                ms.strDescription = node.getProperty("strDescription").toString();
                ms.strReference = node.getProperty("strReference").toString();
                ms.strTag1 = node.getProperty("strTag1").toString();
                ms.strTag2 = node.getProperty("strTag2").toString();
                ms.strTag3 = node.getProperty("strTag3").toString();
                ms.strTitle= node.getProperty("strTitle").toString();
                ms.strType = node.getProperty("strType").toString();
                ms.add(ms);
                syncTitles(ms.nId);
                Log.i("app main section end", "yes");
            }
        }
    }

    /**
     * Stores every title section under one main section. Server fields are copied as they come,
     * and device-side state is reset: not downloaded, not viewed, not sync complete and reading
     * position 0. A title's pages are fetched later, by syncContents.
     */
    public void syncTitles(int _mainSectionID)
    {
        Dictionary<String, String> dParams = new Hashtable<String, String>();
        dParams.put("MainSectionId", String.valueOf(_mainSectionID));
        SoapObject dTitles = Global.callService("GetTitleSections", dParams);
        if (dTitles != null)
        {
            dTitles = (SoapObject) dTitles.getProperty(0);
            for (int i = 0; i < dTitles.getPropertyCount(); i++) {
                Log.i("app title section start", "yes");
                SoapObject node = (SoapObject) dTitles.getProperty(i);

                tblTitleSection ts = new tblTitleSection();
                ts.nId = Integer.parseInt(node.getProperty("nId").toString());

                ts.strDescription = node.getProperty("strDescription").toString();
                ts.strReference= node.getProperty("strReference").toString();
                ts.strTag1= node.getProperty("strTag1").toString();
                ts.strTag2= node.getProperty("strTag2").toString();
                ts.strTag3= node.getProperty("strTag3").toString();
                ts.strTitle = node.getProperty("strTitle").toString();
                ts.strType= node.getProperty("strType").toString();
                // bIsPurchased is the opposite of bIsPaid, so free titles count as already
                // purchased. Boolean.parseBoolean gives false for any text other than "true",
                // ignoring case.
                ts.bIsPaid= Boolean.parseBoolean(node.getProperty("bIsPaid").toString());
                if (ts.bIsPaid)
                {
                    ts.bIsPurchased = false;
                }
                else {
                    ts.bIsPurchased = true;
                }
                ts.nPrice = Float.parseFloat(node.getProperty("nPrice").toString());
                ts.nMainSectionId = Integer.parseInt(node.getProperty("nMainSectionId").toString());
                ts.strStoreId= node.getProperty("strStoreId").toString();
                ts.bIsDownloaded = false;
                ts.nNoOfDownloads = Integer.parseInt(node.getProperty("nNoOfDownloads").toString()) ;
                ts.nNoOfViews = Integer.parseInt(node.getProperty("nNoOfViews").toString()) ;
                ts.bIsLiked = Boolean.parseBoolean(node.getProperty("bIsLiked").toString());
                ts.bIsViewed = false;
                ts.strWriter= node.getProperty("strWriter").toString();
                ts.strYear= node.getProperty("strYear").toString();
                // The server date is parsed as yyyy-MM-dd in the device's time zone and stored as
                // epoch milliseconds in text form.
                Calendar addDate = convertServiceDateToMillies(node.getProperty("dtDateTime").toString());
                ts.dtAddDate = String.valueOf(addDate.getTimeInMillis());
                // The server's nRatings value is what fills nNoOfLikes.
                ts.nNoOfLikes = Integer.parseInt(node.getProperty("nRatings").toString()) ;
                ts.bIsSyncComplete = false;
                ts.nLastReadPosition = 0;

                ts.add(ts);
                Log.i("app title section end", "yes");
            }
        }
    }

    /**
     * Performs the same GetContents fetch and row mapping as syncContents, including marking the
     * title sync complete when a response arrives.
     */
    public void syncContentsUpdate(int _title)
    {
        Dictionary<String, String> dParams = new Hashtable<String, String>();
        dParams.put("TitleId", String.valueOf(_title));
        SoapObject dTitles = Global.callService("GetContents", dParams);
        if (dTitles != null)
        {
            dTitles = (SoapObject) dTitles.getProperty(0);
            for (int i = 0; i < dTitles.getPropertyCount(); i++) {

                SoapObject node = (SoapObject) dTitles.getProperty(i);

                tblContents c = new tblContents();
                c.nId = Integer.parseInt(node.getProperty("nId").toString());
                c.strDescription = node.getProperty("strDescription").toString();
                c.strReference= node.getProperty("strReference").toString();
                c.strTag1= node.getProperty("strTag1").toString();
                c.strTag2= node.getProperty("strTag2").toString();
                c.strTag3= node.getProperty("strTag3").toString();
                c.strTitle = node.getProperty("strTitle").toString();
                c.bIsTrial = Boolean.parseBoolean(node.getProperty("bIsTrial").toString());
                c.bIsDownloaded = false;
                c.nTitleSectionId = Integer.parseInt(node.getProperty("nTitleSectionId").toString());
                c.strDuration= node.getProperty("strDuration").toString();
                c.nNoOfDownloads = Integer.parseInt(node.getProperty("nNoOfDownloads").toString());
                c.strFileName= node.getProperty("strFileName").toString();
                c.nNoOfPlayed = 0;
                c.bIsIndex = Boolean.parseBoolean(node.getProperty("bIsIndex").toString());
                c.bIsCover = Boolean.parseBoolean(node.getProperty("bIsCover").toString());
                c.nRatings = Integer.parseInt(node.getProperty("nRatings").toString()) ;
                c.bIsFileAvailable = true;

                c.add(c);
                Log.i("content sync", String.valueOf(c.nId));
            }
            titleSection.updateSyncStatus(_title, true);
        }
    }

    /**
     * Stores every content row of one title. Download state starts cleared (not downloaded, played
     * 0 times), and the file counts as available until a cover download finds it absent on the
     * server.
     */
    public void syncContents(int _title)
    {
        Dictionary<String, String> dParams = new Hashtable<String, String>();
        dParams.put("TitleId", String.valueOf(_title));
        SoapObject dTitles = Global.callService("GetContents", dParams);
        if (dTitles != null)
        {
            dTitles = (SoapObject) dTitles.getProperty(0);
            for (int i = 0; i < dTitles.getPropertyCount(); i++) {

                SoapObject node = (SoapObject) dTitles.getProperty(i);

                tblContents c = new tblContents();
                c.nId = Integer.parseInt(node.getProperty("nId").toString());
                c.strDescription = node.getProperty("strDescription").toString();
                c.strReference= node.getProperty("strReference").toString();
                c.strTag1= node.getProperty("strTag1").toString();
                c.strTag2= node.getProperty("strTag2").toString();
                c.strTag3= node.getProperty("strTag3").toString();
                c.strTitle = node.getProperty("strTitle").toString();
                c.bIsTrial = Boolean.parseBoolean(node.getProperty("bIsTrial").toString());
                c.bIsDownloaded = false;
                c.nTitleSectionId = Integer.parseInt(node.getProperty("nTitleSectionId").toString());
                c.strDuration= node.getProperty("strDuration").toString();
                c.nNoOfDownloads = Integer.parseInt(node.getProperty("nNoOfDownloads").toString());
                c.strFileName= node.getProperty("strFileName").toString();
                c.nNoOfPlayed = 0;
                c.bIsIndex = Boolean.parseBoolean(node.getProperty("bIsIndex").toString());
                c.bIsCover = Boolean.parseBoolean(node.getProperty("bIsCover").toString());
                c.nRatings = Integer.parseInt(node.getProperty("nRatings").toString()) ;
                c.bIsFileAvailable = true;

                c.add(c);
                Log.i("content sync", String.valueOf(c.nId));
            }
            // The title is marked synced whenever a response came back, even when its list was
            // empty. A null response leaves the flag false, so downloadContentsAsync will pick the
            // title up again.
            titleSection.updateSyncStatus(_title, true);
        }
    }

    /**
     * Parses a yyyy-MM-dd string into a Calendar in the default time zone. SimpleDateFormat.parse
     * ignores text after the date part, and text it cannot parse returns null.
     */
    public Calendar convertServiceDateToMillies(String _date)
    {
        try {
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
            Date dateObj = curFormater.parse(_date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateObj);
            return calendar;
        }
        catch (Exception ex)
        {

        }
        return null;
    }

    /**
     * Copies the user's server bookmarks into tblBookmarks, taking each bookmark's title id from
     * the locally stored content row. Returns false when any step throws, and rows added before
     * the failure stay in place.
     */
    private boolean syncBookmarks()
    {
        try {
            Dictionary<String, String> dParams = new Hashtable<String, String>();
            dParams.put("Username", Global.objUser.strUserName);

            SoapObject dBookmarks = Global.callService("SyncBookmarksDown", dParams);
            if (dBookmarks.getProperty(0) != null)
            {
                dBookmarks = (SoapObject) dBookmarks.getProperty(0);
                tblContents c = new tblContents();
                for (int i = 0; i < dBookmarks.getPropertyCount(); i++) {
                    SoapObject node = (SoapObject) dBookmarks.getProperty(i);

                    tblBookmarks b = new tblBookmarks();
                    // c is reused: each lookup replaces it with the row for this bookmark's
                    // content id.
                    c = c.getContent(Integer.parseInt(node.getProperty("nContentId").toString()));
                    b.nTitleId = c.nTitleSectionId;
                    b.nContentId = Integer.parseInt(node.getProperty("nContentId").toString());
                    b.add(b);
                }
            }
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Adds one tblTags row per tag and content pair returned for Global.strLanguage, so one tag id
     * can appear on several rows. True means nothing threw, not that any tags arrived.
     */
    private boolean syncTags()
    {
        try {
            Dictionary<String, String> dParams = new Hashtable<String, String>();
            dParams.put("Language", Global.strLanguage);

            SoapObject dTags = Global.callService("GetTags", dParams);
            if (dTags != null)
            {
                dTags =  (SoapObject) dTags.getProperty(0);
                for (int i = 0; i < dTags.getPropertyCount(); i++) {
                    SoapObject node = (SoapObject) dTags.getProperty(i);
                    tblTags tag = new tblTags();
                    tag.nId = Integer.parseInt(node.getProperty("nTagId").toString());
                    tag.nContentId = Integer.parseInt(node.getProperty("nContentId").toString());
                    tag.strTitle = node.getProperty("strTagName").toString();
                    tag.add(tag);
                }
            }
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Makes sure each stored title has its cover image on disk. For each title it asks
     * DownloadTitleParams for FTP details, prepares the title folder, finds the cover row
     * (fetching the title's contents first if needed) and downloads the file unless the row or the
     * disk already has it. Any exception silently ends the whole loop.
     */
    public void syncCovers()
    {
        try
        {
            tblTitleSection titles = new tblTitleSection();

            for (tblTitleSection title : titles.getTitles())
            {
                // An empty FTP address means the service gave no download details, so the title is
                // skipped.
                tblContentDataObject _obj = getTitleObject(title.nId, "");
                if (!_obj.strFtpAddress.equals(""))
                {
                    FtpAndroidClient _ftpClient = new FtpAndroidClient();
                    _ftpClient.strFTPPATH = _obj.strFtpAddress;
                    _ftpClient.strUSERNAME = _obj.strUsername;
                    _ftpClient.strPASSWORD = _obj.strPassword;

                    File root = new File(Global.strAppDataDir + "/" + String.valueOf(title.nId) + "/");

                    // A new title folder gets an empty .nomedia file, which tells Android's media
                    // scanner to leave its images out of media listings.
                    if (!root.exists())
                    {
                        root.mkdirs();
                        File fNoMedia = new File(root, ".nomedia");
                        fNoMedia.createNewFile();
                    }
                    // the cover row comes with the title's contents, which may not be synced yet
                    content = new tblContents().getCover(title.nId);
                    if (content == null)
                    {
                        syncContents(title.nId);
                        content = new tblContents().getCover(title.nId);
                    }

                    // One connection is opened per title and closed after its cover is handled.
                    if (_ftpClient.ftpConnect(_obj.strFtpAddress, _obj.strUsername, _obj.strPassword, FTP.DEFAULT_PORT, "serviceDataSync-syncCovers"))
                    {
                        // A row already flagged downloaded needs no transfer, although the
                        // connection has already been opened by this point.
                        if (content.bIsDownloaded)
                        {

                        }
                        else
                        {
                            String fileName = _obj.strFilePath + content.strFileName;
                            File file = new File(root, content.strFileName);
                            // The file name comes from the server, so the target is checked to
                            // stay inside the title folder. A name such as ../other.jpg is refused
                            // and only logged.
                            if (!isInsideDirectory(root, file))
                            {
                                Log.i("ftp", "content download problem");
                            }
                            else if (!file.exists())
                            {
                                if (_ftpClient.ftpDownload(fileName, file.getAbsolutePath()))
                                {
                                    content.bIsDownloaded = true;
                                    content.update(content);
                                }
                                else
                                {
                                    Log.i("ftp", "content download problem");
                                }
                            }
                            else
                            {
                                // A file already on disk is taken as complete: only the downloaded
                                // flag is saved, with no transfer.
                                content.bIsDownloaded = true;
                                content.update(content);
                            }
                        }
                        _ftpClient.ftpDisconnect();
                    }
                    else
                    {
                        Log.i("ftp", "unable to connect");
                    }
                }
            }
        }
        catch (Exception ex)
        {

        }
    }
    
    /**
     * Asks DownloadContentParams for one content's FTP host, user, password, file path and key. If
     * the service returns null, the object comes back unfilled.
     */
    private tblContentDataObject getContentObject(int _cId, String _username)
    {
        Dictionary<String, String> params = new Hashtable<String, String>();
        tblContentDataObject obj = new tblContentDataObject();
        params.put("ContentId", String.valueOf(_cId));
        params.put("Username", _username);

        SoapObject dVal = Global.callService("DownloadContentParams", params);
        if (dVal != null)
        {
            dVal = (SoapObject) dVal.getProperty(0);

            obj.strUsername = dVal.getProperty("strUsername").toString();
            obj.strPassword = dVal.getProperty("strPassword").toString();
            obj.strFtpAddress = dVal.getProperty("strFtpAddress").toString();
            obj.strUserContentKey = dVal.getProperty("strUserContentKey").toString();
            obj.strFilePath = dVal.getProperty("strFilePath").toString();
        }

        return obj;
    }

    /**
     * Same lookup as getContentObject, but keyed by title through DownloadTitleParams. Callers
     * append each content's file name to this strFilePath, whereas the content-level strFilePath
     * is used as the whole remote path.
     */
    private tblContentDataObject getTitleObject(int _titleId, String _username)
    {
        Dictionary<String, String> params = new Hashtable<String, String>();
        tblContentDataObject obj = new tblContentDataObject();
        params.put("TitleId", String.valueOf(_titleId));
        params.put("Username", _username);

        SoapObject dVal = Global.callService("DownloadTitleParams", params);
        if (dVal != null)
        {
            dVal = (SoapObject) dVal.getProperty(0);

            obj.strUsername = dVal.getProperty("strUsername").toString();
            obj.strPassword = dVal.getProperty("strPassword").toString();
            obj.strFtpAddress = dVal.getProperty("strFtpAddress").toString();
            obj.strUserContentKey = dVal.getProperty("strUserContentKey").toString();
            obj.strFilePath = dVal.getProperty("strFilePath").toString();
        }

        return obj;
    }

    /**
     * Tells whether file resolves to a path under directory once getCanonicalPath has resolved its
     * parts. Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file)
    {
        try
        {
            String base = directory.getCanonicalPath();
            String path = file.getCanonicalPath();
            // Adding the separator keeps sibling folders apart. With base /data/5, the path
            // /data/55/a.jpg fails because the prefix checked is /data/5/, while /data/5/a.jpg
            // passes. The folder itself, having no trailing separator, also fails.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Writes bitmap to path as PNG and closes the stream in finally, even when compress throws.
     * Errors, including a null bitmap, are only printed, so callers get no sign of failure.
     */
    private void SaveBitmap(Bitmap bitmap, String path)
    {
        FileOutputStream fileOutputStream = null;
        try
        {
            fileOutputStream = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fileOutputStream != null)
            {
                try
                {
                    fileOutputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes an image scaled down by a power of two so that its size stays near reqWidth by
     * reqHeight, without loading the full-size pixels first.
     */
    public Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight; no bitmap is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The second pass must clear inJustDecodeBounds, or decodeFile would again return no
        // bitmap.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Finds the largest power of two that keeps both halved dimensions above the request. Example:
     * an image 1000 wide and 2000 high, with a request of 100 by 200, has halves 500 and 1000. The
     * test passes at 1, 2 and 4 and stops at 8, because 1000/8 = 125 is not above 200. So 8 is
     * returned and the decode comes out 125 by 250.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // An image no larger than the request in either direction keeps sample size 1.
        if (height > reqHeight || width > reqWidth)
        {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
            {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Downloads one content's page image over HTTP and saves it as JPEG in the title folder. On
     * success, onPostExecute flags the shared content row and its playlist entry.
     */
    private class downloadPageAsync extends AsyncTask<Object, String, Boolean> {
        String fileName = "";
        Dictionary<String, String> params;
        tblContents _Contents = new tblContents();
        File file = null;
        boolean success = false;
        Bitmap bmp = null;
        @Override
        protected void onPreExecute() {
            Log.i("psapp book activity id", String.valueOf(BookActivity.content.nId));
            Log.i("psapp adapter id", String.valueOf(content.nId));

            // The dialog appears only when the page belongs to the content open in BookActivity,
            // so fetches for other contents stay silent. onPostExecute repeats the same check
            // before closing it.
            if (BookActivity.content.nId == content.nId) {
                Log.i("psapp", "starting progress");
                progress = new ProgressDialog(context);
                progress.setTitle("Downloading");
                progress.setMessage("Please Wait....");
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.show();
            }
        }

        @Override
        protected Boolean doInBackground(Object... ps) {
            try {
                // Context and params arrive as Object varargs from downloadPage and are cast back.
                // params must hold a numeric "id".
                context = (Context) ps[0];
                params = (Dictionary<String, String>)ps[1];

                int cId = Integer.parseInt(params.get("id").toString());
                tblContents _c = _Contents.getContent(cId);

                if (_c != null)
                {
                    tblContentDataObject obj = getContentObject(cId, "");
                    if (!obj.strFtpAddress.equals(""))
                    {
                        fileName = obj.strFilePath;

                        File root = new File(Global.strAppDataDir + "/" + String.valueOf(_c.nTitleSectionId) + "/");
                        if (!root.exists())
                        {
                            root.mkdirs();
                            File fNoMedia = new File(root, ".nomedia");
                            fNoMedia.createNewFile();
                        }

                        // The remote path from DownloadContentParams is joined to the file server
                        // URL with spaces encoded, so books/page 1.jpg becomes books/page%201.jpg.
                        // Other characters are left as they are.
                        fileName = Global.strFileServerUrl + fileName.replace(" ", "%20");

                        file = new File(root, _c.strFileName);
                        // A file name that would land outside the title folder skips the download,
                        // leaving bmp null and success false.
                        bmp = isInsideDirectory(root, file) ? downloadImageBitmap(fileName) : null;

                        if (bmp != null)
                        {
                            Log.i("lapp file size", String.valueOf(bmp.getByteCount()));
                            // An empty bitmap is not saved and leaves success false.
                            if(bmp.getByteCount() > 0)
                            {
                                saveImage(context, bmp, file.getAbsolutePath());
                                success = true;
                            }
                        }
                        else
                        {
                            success = false;
                            Log.i("lapp", _c.strFileName + " is null");
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return success;
        }

        /**
         * Compresses b as JPEG at quality 100 into imagePath. Failures are only logged and do not
         * reach the caller.
         */
        public void saveImage(Context context, Bitmap b, String imagePath)
        {
            FileOutputStream fout;
            try {
                fout = new FileOutputStream(imagePath);
                b.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
                fout.close();
            }
            catch (Exception e) {
                Log.d("saveImage", "Exception 2, Something went wrong!");
                e.printStackTrace();
            }
        }

        /**
         * Opens the URL and decodes the stream into a bitmap. A network error or an undecodable
         * stream returns null.
         */
        private Bitmap downloadImageBitmap(String sUrl) {
            Bitmap bitmap = null;
            try {
                InputStream inputStream = new URL(sUrl).openStream();   // Download Image from URL
                bitmap = BitmapFactory.decodeStream(inputStream);       // Decode Bitmap
                inputStream.close();
            } catch (Exception e) {
                Log.d("lapp", "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The same id comparison as in onPreExecute decides whether this task opened the
            // dialog and must close it.
            if (progress != null && progress.isShowing() && BookActivity.content.nId == content.nId) {
                progress.dismiss();
                progress.hide();
            }

            IDataImportResponse _this = (IDataImportResponse)context;
            resultParams = new Hashtable<String, String>();
            if (result)
            {
                resultParams.put("downloadsingle", "1");
                //change flag in internal list
                if (content != null) {
                    // The playlist entry is found with indexOf, which relies on tblContents
                    // equality. Only when content is in the list is its downloaded flag saved and
                    // the entry replaced.
                    int pos = Global.lstContentPlayList.indexOf(content);
                    if (pos != -1) {
                        content.bIsDownloaded = true;
                        content.update(content);

                        Global.lstContentPlayList.set(pos, content);
                    }
                }
            }
            else
            {
                resultParams.put("downloadsingle", "0");
            }
            _this.callbackDownloadCompleteSuccess(resultParams);
        }
    }

    /**
     * Gets one content file over FTP into the title folder and writes a scaled copy into its
     * thumbs subfolder. A file already on disk only gets a thumbnail if it lacks one.
     */
    private class downloadCoverAsync extends AsyncTask<Object, String, Boolean> {
        String fileName = "";
        boolean success = false;
        File file = null;
        @Override
        protected Boolean doInBackground(Object... ps) {
            try {
                if (content != null)
                {
                    tblContentDataObject obj = getContentObject(content.nId, "");
                    Log.i("lapp cover id", String.valueOf(content.nId));
                    if (!obj.strFtpAddress.equals(""))
                    {
                        fileName = obj.strFilePath;

                        File root = new File(Global.strAppDataDir + "/" + String.valueOf(content.nTitleSectionId) + "/");
                        // Thumbnails sit in a thumbs folder under the title folder and get their
                        // own .nomedia file.
                        File cover = new File(Global.strAppDataDir + "/" + String.valueOf(content.nTitleSectionId) + "/thumbs/");
                        if (!root.exists())
                        {
                            root.mkdirs();
                            File fNoMedia = new File(root, ".nomedia");
                            fNoMedia.createNewFile();
                        }
                        if (!cover.exists())
                        {
                            cover.mkdirs();
                            File fNoMedia = new File(cover, ".nomedia");
                            fNoMedia.createNewFile();
                        }

                        // Both the file and its thumbnail are checked to stay inside their
                        // folders. A refused name returns false before any FTP connection is made.
                        file = new File(root, content.strFileName);
                        if (!isInsideDirectory(root, file))
                        {
                            return success;
                        }

                        // fileExist picks the branch: an existing file counts as success at once
                        // and needs no connection.
                        boolean fileExist = false;
                        if (!file.exists())
                        {

                        }
                        else
                        {
                            fileExist = true;
                            success = true;
                            File fThumb = new File(cover, content.strFileName);
                            if (isInsideDirectory(cover, fThumb) && !fThumb.exists())
                            {
                                makeThumb(file, fThumb);
                            }
                        }

                        if (!fileExist)
                        {
                            File fThumb = new File(cover, content.strFileName);
                            if (!isInsideDirectory(cover, fThumb))
                            {
                                return success;
                            }

                            FtpAndroidClient _ftpClient = new FtpAndroidClient();
                            _ftpClient.strFTPPATH = obj.strFtpAddress;
                            _ftpClient.strUSERNAME = obj.strUsername;
                            _ftpClient.strPASSWORD = obj.strPassword;

                            if (_ftpClient.ftpConnect(obj.strFtpAddress, obj.strUsername, obj.strPassword, FTP.DEFAULT_PORT, "serviceDataSync-downloadCoversAsync"))
                            {
                                // Before downloading, the server is asked whether the file exists.
                                // When it does not, bIsFileAvailable is saved as false and success
                                // stays false.
                                if (_ftpClient.checkFileExists(fileName))
                                {
                                    if (_ftpClient.ftpDownload(fileName, file.getAbsolutePath()))
                                    {
                                        //change flag in main db
                                        content.bIsDownloaded = true;
                                        content.update(content);

                                        makeThumb(file, fThumb);
                                        success = true;
                                    }
                                    else
                                    {
                                        Log.i("ftp", "content download problem");
                                    }
                                }
                                else
                                {
                                    content.bIsFileAvailable = false;
                                    content.update(content);
                                }
                                _ftpClient.ftpDisconnect();
                            }
                            else
                            {
                                Log.i("ftp", "unable to connect");
                            }
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return success;
        }

        //create thumb on the fly
        private void makeThumb(File file, File fThumb)
        {
            int reqImageHeightDp, reqImageWidthDp;

            // Cover sizes are read in pixels and divided by screen density, and the resulting dp
            // values are passed as the requested size. For example, 300 pixels at density 2.0
            // gives 150.
            reqImageWidthDp = (int) (context.getResources().getDimension(R.dimen.coverWidth) / context.getResources().getDisplayMetrics().density);
            reqImageHeightDp = (int) (context.getResources().getDimension(R.dimen.coverHeight) / context.getResources().getDisplayMetrics().density);

            Bitmap bitmap = decodeSampledBitmapFromFile(file.getAbsolutePath(), reqImageWidthDp, reqImageHeightDp);
            SaveBitmap(bitmap, fThumb.getAbsolutePath());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Reports "downloadsingle" as "1" when the file was already present or was downloaded,
            // else "0".
            IDataImportResponse _this = (IDataImportResponse)context;
            resultParams = new Hashtable<String, String>();
            if (result)
            {
                resultParams.put("downloadsingle", "1");
            }
            else
            {
                resultParams.put("downloadsingle", "0");
            }
            _this.callbackDownloadCompleteSuccess(resultParams);
        }
    }

    /**
     * Fetches every page of a title over one FTP connection, skipping pages already on disk and
     * stopping at the first failure. On success it marks the title downloaded.
     */
    public class downloadAllPagesAsync extends AsyncTask<Object, String, Boolean> {
        String fileName = "";
        boolean success = false;
        File file = null;
        tblContents _Contents = new tblContents();

        @Override
        protected void onPreExecute() {
            // A fresh horizontal dialog capped at 100 replaces whatever the shared progress field
            // held.
            progress = new ProgressDialog(context);
            progress.setTitle("Downloading");
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setMax(100);
            progress.show();
        }

        @Override
        protected Boolean doInBackground(Object... ps) {
            try {
                // Title-level FTP details. strFilePath is the remote folder, and each page's file
                // name is appended to it inside the loop.
                tblContentDataObject obj = getTitleObject(titleSection.nId, "");
                if (!obj.strFtpAddress.equals(""))
                {
                    fileName = obj.strFilePath;

                    FtpAndroidClient _ftpClient = new FtpAndroidClient();
                    _ftpClient.strFTPPATH = obj.strFtpAddress;
                    _ftpClient.strUSERNAME = obj.strUsername;
                    _ftpClient.strPASSWORD = obj.strPassword;

                    File root = Global.getTitleDirectory(titleSection.nId);

                    int tCount = 0;
                    // newFile records whether anything was transferred. That decides between
                    // reporting the download to the server and only saving the flag locally.
                    boolean newFile = false;
                    ArrayList<tblContents> cons = _Contents.getContents(titleSection.nId);
                    tCount = cons.size();

                    if (_ftpClient.ftpConnect(obj.strFtpAddress, obj.strUsername, obj.strPassword, FTP.DEFAULT_PORT, "serviceDataSync-downloadAllPagesAsync"))
                    {
                        int i = 0;
                        for(tblContents _c : cons)
                        {
                            Log.i("downloading", _c.strFileName);
                            // Pages already on disk count toward progress and success without any
                            // transfer.
                            if (!Global.isFileExists(_c.nTitleSectionId, _c.strFileName))
                            {
                                fileName = obj.strFilePath + _c.strFileName;
                                file = new File(root, _c.strFileName);
                                // A refused path or a failed transfer both break out with success
                                // false. Pages fetched before that stay on disk.
                                if (isInsideDirectory(root, file) && _ftpClient.ftpDownload(fileName, file.getAbsolutePath())) {
                                    newFile = true;
                                } else {
                                    // stop at the first page that fails to download
                                    Log.i("ftp", "content download problem");
                                    success = false;
                                    break;
                                }
                            }
                            i++;
                            // Progress counts every processed page, downloaded or skipped. With 8
                            // pages, the third gives 300 / 8 = 37 percent. tCount cannot be zero
                            // here, because the loop body only runs when cons has rows.
                            int perc = (100 * i) / tCount;
                            publishProgress("" + perc);
                            // success ends true only if the loop reaches its end without a break.
                            // A title with no pages, or a failed connection, leaves it false, so
                            // the callback reports "download" "0".
                            success = true;
                        }
                        _ftpClient.ftpDisconnect();
                    }
                    else
                    {
                        Log.i("ftp", "unable to connect");
                    }

                    // New files plus a complete run are reported to the server through
                    // SetTitleDownloadComplete. A complete run with nothing new only saves the
                    // local flag, and a failed run changes nothing.
                    if (newFile && success)
                    {
                        downloadCompleteSuccess();
                    }
                    else
                    {
                        if (!newFile && success)
                        {
                            downloadAlreadyComplete();
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return success;
        }

        /**
         * Stores the download count the server returns after recording the finished title, along
         * with the downloaded flag. A null response leaves the row untouched.
         */
        private void downloadCompleteSuccess()
        {
            Dictionary<String, String> dParams = new Hashtable<String, String>();
            dParams.put("TitleId", String.valueOf(titleSection.nId));

            SoapObject dVal = Global.callService("SetTitleDownloadComplete", dParams);
            if (dVal != null)
            {
                int nNoOfDownloads = Integer.parseInt(dVal.getProperty(0).toString());
                titleSection.nNoOfDownloads = nNoOfDownloads;
                titleSection.bIsDownloaded = true;
                titleSection.update(titleSection);
            }
        }

        /**
         * Used when every page was already on disk: the title is flagged downloaded locally
         * without calling the server.
         */
        private void downloadAlreadyComplete()
        {
            titleSection.bIsDownloaded = true;
            titleSection.update(titleSection);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            IDataImportResponse _this = (IDataImportResponse)context;
            resultParams = new Hashtable<String, String>();
            if (result)
            {
                resultParams.put("download", "1");
            }
            else
            {
                resultParams.put("download", "0");
            }

            _this.callbackDownloadCompleteSuccess(resultParams);
            // The dialog is closed only after the callback has run.
            if (progress.isShowing())
            {
                progress.dismiss();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Values arrive as text from publishProgress and are parsed back into the 0 to 100
            // range set by setMax.
            int perc = Integer.parseInt(values[0]);
            progress.setProgress(perc);
        }
    }

    /**
     * Runs syncBookmarks off the main thread; any exception yields false.
     */
    private class downloadBookmarksAsync extends AsyncTask<Object, String, Boolean> {
        @Override
        protected Boolean doInBackground(Object... objects) {
            boolean result = false;
            try {
                Log.i("syncing", "bookmarks");
                result = syncBookmarks();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            IDataImportResponse _this = (IDataImportResponse)context;
            Dictionary<String, String> params = new Hashtable<String, String>();

            if (progress != null && progress.isShowing())
            {
                progress.dismiss();
            }
            if (res) {
                params.put("bookmarksync", "1");
            }
            else
            {
                params.put("bookmarksync", "0");
            }
            _this.callbackDownloadCompleteSuccess(params);
        }

    }

    /**
     * Runs syncTags off the main thread for downloadTags; any exception yields false.
     */
    private class downloadTagsAsync extends AsyncTask<Object, String, Boolean>{
        @Override
        protected Boolean doInBackground(Object... objects) {
            boolean result = false;
            try {
                Log.i("syncing", "tags");
                result = syncTags();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            IDataImportResponse _this = (IDataImportResponse)context;
            Dictionary<String, String> params = new Hashtable<String, String>();

            if (progress != null && progress.isShowing())
            {
                progress.dismiss();
            }
            if (res) {
                params.put("tagsync", "1");
            }
            else
            {
                params.put("tagsync", "0");
            }
            _this.callbackDownloadCompleteSuccess(params);
        }
    }

    /**
     * Uploads one bookmark. The success flag, not the returned string, decides the callback value,
     * so a thrown exception reports "bookmarks" "0".
     */
    private class uploadBookmarksAsync extends AsyncTask<Object, String, String> {
        boolean success = false;
        @Override
        protected String doInBackground(Object... ps) {
            try {
                tblBookmarks book = (tblBookmarks)ps[0];
                Dictionary<String, String> dParams = new Hashtable<String, String>();
                dParams.put("Username", Global.objUser.strUserName);
                dParams.put("ContentId", String.valueOf(book.nContentId));

                SoapObject dVal = Global.callService("SyncBookmarksUp", dParams);
                if (dVal != null)
                {
                    // Only a first property equal to "true" counts as accepted.
                    if (dVal.getProperty(0).toString().equals("true"))
                    {
                        success = true;
                        return "Success";
                    }
                }
                return "Failure";
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return "Success";
        }
        @Override
        protected void onPostExecute(String result) {
            IDataImportResponse _this = (IDataImportResponse)context;
            Dictionary<String, String> params = new Hashtable<String, String>();
            if (success)
            {
                params.put("bookmarks", "1");
            }
            else
            {
                params.put("bookmarks", "0");
            }
            _this.callbackDownloadCompleteSuccess(params);
            if (progress.isShowing()) {
                progress.dismiss();
            }
        }
    }

    /**
     * Downloads one content file over FTP, using the remote path DownloadContentParams returns. On
     * success it flags the shared content row and updates its playlist entry.
     */
    private class downloadDataAsync extends AsyncTask<Object, String, String> {
        String fileName = "";
        Dictionary<String, String> params;
        tblContents _Contents = new tblContents();
        File file = null;
        boolean success = false;

        @Override
        protected String doInBackground(Object... ps) {
            try {
                context = (Context) ps[0];
                params = (Dictionary<String, String>)ps[1];

                // params must carry the content id under "id". That id selects the local row, the
                // FTP details and the target file name.
                int cId = Integer.parseInt(params.get("id").toString());
                tblContents _c = _Contents.getContent(cId);

                if (_c != null)
                {
                    tblContentDataObject obj = getContentObject(cId, "");
                    if (!obj.strFtpAddress.equals(""))
                    {
                        fileName = obj.strFilePath;

                        File root = new File(Global.strAppDataDir + "/" + String.valueOf(_c.nTitleSectionId) + "/");
                        file = new File(root, _c.strFileName);

                        FtpAndroidClient _ftpClient = new FtpAndroidClient();
                        _ftpClient.strFTPPATH = obj.strFtpAddress;
                        _ftpClient.strUSERNAME = obj.strUsername;
                        _ftpClient.strPASSWORD = obj.strPassword;

                        if (_ftpClient.ftpConnect(obj.strFtpAddress, obj.strUsername, obj.strPassword, FTP.DEFAULT_PORT, "serviceDataSync-downloadDataAsync"))
                        {
                            if (isInsideDirectory(root, file) && _ftpClient.ftpDownload(fileName, file.getAbsolutePath()))
                            {
                                success = true;
                            }
                            else
                            {
                                Log.i("ftp", "content download problem");
                            }
                            _ftpClient.ftpDisconnect();
                        }
                        else
                        {
                            Log.i("ftp", "unable to connect");
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The string result is not used; onPostExecute reads success instead.
            return "Success";
        }
        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            progress.hide();

            IDataImportResponse _this = (IDataImportResponse)context;
            resultParams = new Hashtable<String, String>();
            // content is the row passed to downloadFile, not the one looked up by id, so both must
            // describe the same content.
            if (success)
            {
                if (content != null)
                {
                    //change flag in internal list
                    int pos = Global.lstContentPlayList.indexOf(content);
                    // The flag is saved even when the content is not in the playlist; only the
                    // list replacement depends on pos.
                    content.bIsDownloaded = true;
                    content.update(content);

                    if (pos != -1)
                    {
                        Global.lstContentPlayList.set(pos, content);
                    }
                }
                resultParams.put("download", "1");
            }
            else
            {
                resultParams.put("download", "0");
            }

            _this.callbackDownloadCompleteSuccess(resultParams);
        }
    }

    /**
     * Downloads every page of a title that is not yet on disk, over HTTP, tracking progress in a
     * notification. It reports "downloadsingle" as "1" when the title has pages and none of them
     * failed to download.
     */
    private class DownloadImageByUrlAsync extends AsyncTask <String, Integer, Bitmap> {
        /**
         * This field hides the outer content field; it is only used to query a title's rows.
         */
        tblContents content = new tblContents();
        String fileName = "";
        File file = null;
        boolean success = false;
        boolean incomplete = false;
        int count = 0;
        int total = 0;
        /**
         * A random id keeps this download's notification apart from others, and every update
         * reuses it.
         */
        int id = Global.getRandomNumber();
        private NotificationManager notifyManager;
        NotificationCompat.Builder builder;

        public void saveImage(Context context, Bitmap b, String imagePath)
        {
            FileOutputStream fout;
            try {
                fout = new FileOutputStream(imagePath);
                b.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
                fout.close();
            }
            catch (Exception e) {
                Log.d("saveImage", "Exception 2, Something went wrong!");
                e.printStackTrace();
            }
        }

        private Bitmap downloadImageBitmap(String sUrl) {
            Bitmap bitmap = null;
            try {
                InputStream inputStream = new URL(sUrl).openStream();   // Download Image from URL
                bitmap = BitmapFactory.decodeStream(inputStream);       // Decode Bitmap
                inputStream.close();
            } catch (Exception e) {
                Log.d("lapp", "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Only strFilePath of the title details is used here; the files come over HTTP from
            // Global.strFileServerUrl, not over FTP.
            tblContentDataObject obj = getTitleObject(titleSection.nId, "");
            File root = null;
            Bitmap bmp = null;
            root = Global.getTitleDirectory(titleSection.nId);
            ArrayList<tblContents> contents = content.getContents(titleSection.nId);
            total = contents.size();
            for(tblContents con : contents) {
                if (!Global.isFileExists(con.nTitleSectionId, con.strFileName))
                {
                    fileName = obj.strFilePath + con.strFileName;
                    fileName = Global.strFileServerUrl + fileName.replace(" ", "%20");
                    file = new File(root, con.strFileName);
                    bmp = isInsideDirectory(root, file) ? downloadImageBitmap(fileName) : null;
                    if (bmp != null) {
                        Log.i("lapp file size", String.valueOf(bmp.getByteCount()));

                        saveImage(context, bmp, file.getAbsolutePath());
                        success = true;
                    } else {
                        // A failed page does not stop the loop. It sets incomplete, so the final
                        // notification says Download failed, while the later pages are still
                        // tried.
                        incomplete = true;
                        Log.i("lapp", con.strFileName + "is null");
                    }
                }
                else
                {
                    success = true;
                }
                count++;
                // total is at least 1 inside the loop, so the division is never by zero.
                int perc = (count * 100) / total;
                publishProgress(perc);
            }
            // The returned bitmap is just the last one handled, and onPostExecute ignores it; the
            // flags carry the outcome.
            return bmp;
        }

        @Override
        protected void onPreExecute() {
            // Posts a notification with an empty determinate bar before the background work
            // starts.
            notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(titleSection.strTitle)
                    .setContentText("Download in progress")
                    .setSmallIcon(R.mipmap.ic_launcher);

            builder.setProgress(100, 0, false);
            notifyManager.notify(id, builder.build());
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Only even percentages are posted, which cuts notification updates. With 3 pages the
            // values are 33, 66 and 100, so 33 is skipped and the bar jumps from 0 to 66.
            if (progress[0] % 2 == 0) {
                builder.setProgress(100, progress[0], false);
                notifyManager.notify(id, builder.build());
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // setProgress(0, 0, false) removes the bar, so the final text stands alone.
            if (success && !incomplete) {
                builder.setContentText("Download complete").setProgress(0, 0, false);
                notifyManager.notify(id, builder.build());
            }
            else {
                builder.setContentText("Download failed").setProgress(0, 0, false);
                notifyManager.notify(id, builder.build());
            }

            IDataImportResponse _this = (IDataImportResponse)context;
            resultParams = new Hashtable<String, String>();
            resultParams.put("downloadsingle", success && !incomplete ? "1" : "0");
            _this.callbackDownloadCompleteSuccess(resultParams);
        }
    }
}
