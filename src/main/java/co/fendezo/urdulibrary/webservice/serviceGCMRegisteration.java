/*
 * Reports a change of this device's messaging registration id to the web service in the background
 * through UpdateGCMRegisteration, sending the old and new ids with the current language.
 */
package co.fendezo.urdulibrary.webservice;

import android.content.Context;
import android.os.AsyncTask;

import co.fendezo.urdulibrary.misc.Global;

import java.util.Dictionary;
import java.util.Hashtable;

public class serviceGCMRegisteration {
    Context context;
    String oldRegId;
    String newRegId;
    public void upload(Context p_context, String p_oldRegId, String p_newRegId){
        this.context = p_context;
        this.oldRegId = p_oldRegId;
        this.newRegId = p_newRegId;

        new downloadDataAsync().execute();
    }

    private class downloadDataAsync extends AsyncTask<Object, String,String> {

        boolean success = false;
        @Override
        protected String doInBackground(Object... params) {
            try{
                Dictionary<String, String> params2 = new Hashtable<String, String>();

                // The user id is always sent as "0"; the ids and language come from the values
                // stored by upload.
                params2.put("userId", "0");
                params2.put("oldRegisterationId", oldRegId);
                params2.put("newRegisterationId", newRegId);
                params2.put("languageType", Global.strLanguage);

                // The service result is discarded and exceptions are only printed, so the caller
                // is never told whether the update succeeded.
                Global.callService("UpdateGCMRegisteration", params2);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return "Success";
        }

        @Override
        protected void onPostExecute(String result) {

    }
    }
}
