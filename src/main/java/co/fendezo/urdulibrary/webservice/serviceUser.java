/*
 * Each public method stores the caller's context in the shared field and starts an AsyncTask. The
 * count tasks call the service on a background thread and write the returned count into the title
 * row; nothing is reported to the caller. The login task builds a tblUserInfo from the response
 * element. Its onPostExecute runs on the main thread, stores the user, reloads Global's user state
 * and casts the context to IDataImportResponse, so sign-in callers must implement it. The field is
 * read when the task finishes, so it holds whatever context the latest call on this instance set.
 */
package co.fendezo.urdulibrary.webservice;

import android.content.Context;
import android.os.AsyncTask;

import co.fendezo.urdulibrary.dal.tblTitleSection;
import co.fendezo.urdulibrary.dal.tblUserInfo;
import co.fendezo.urdulibrary.misc.Global;
import co.fendezo.urdulibrary.misc.IDataImportResponse;

import java.util.Dictionary;
import java.util.Hashtable;

import org.ksoap2.serialization.SoapObject;

/**
 * The user's own calls to the service: likes, views and the app's sign-in. Likes and views run in
 * the background and store the count the service answers with.
 */
public class serviceUser {
    Context context;

    public void userTitleLiked(Context p_context, int nTitleId, boolean bIsLiked) {
        context = p_context;
        Dictionary<String, String> params = new Hashtable<String, String>();
        params.put("TitleId", String.valueOf(nTitleId));
        // String.valueOf sends "true" or "false" as text.
        params.put("IsLiked", String.valueOf(bIsLiked));
        // true makes the task store the answer as the liked count.
        new titleCountAsync("UserTitleLiked", params, nTitleId, true).execute();
    }

    public void userTitleViewed(Context p_context, int nUserId, int nTitleId) {
        context = p_context;
        Dictionary<String, String> params = new Hashtable<String, String>();
        params.put("UserId", String.valueOf(nUserId));
        params.put("TitleId", String.valueOf(nTitleId));
        // false makes the task store the answer as the viewed count.
        new titleCountAsync("UserTitleViewed", params, nTitleId, false).execute();
    }

    /**
     * Checks the name and password with the service. On success the user is stored as the
     * signed-in user; the caller hears "login" "1", or "0" when the service refused or failed.
     */
    public void userLogin(Context p_context, String strUserName, String strPassword) {
        context = p_context;
        new loginAsync().execute(strUserName, strPassword);
    }

    private class titleCountAsync extends AsyncTask<Object, String, String> {
        String strMethod;
        Dictionary<String, String> params;
        int nTitleId;
        boolean bIsLike;

        titleCountAsync(String p_method, Dictionary<String, String> p_params, int p_titleId, boolean p_isLike) {
            strMethod = p_method;
            params = p_params;
            nTitleId = p_titleId;
            bIsLike = p_isLike;
        }

        @Override
        protected String doInBackground(Object... objects) {
            // A null response means the call failed; the stored count stays as it was. The
            // returned string is not used.
            SoapObject response = Global.callService(strMethod, params);
            if (response != null) {
                // Property 0 is the method's result, stored as the service's text as is.
                String strCount = response.getProperty(0).toString();
                tblTitleSection titles = new tblTitleSection();
                if (bIsLike) {
                    titles.setTitleLikedCount(nTitleId, strCount);
                } else {
                    titles.setTitleViewedCount(nTitleId, strCount);
                }
            }
            return "Success";
        }
    }

    private class loginAsync extends AsyncTask<String, String, tblUserInfo> {
        @Override
        protected tblUserInfo doInBackground(String... strings) {
            Dictionary<String, String> params = new Hashtable<String, String>();
            params.put("Username", strings[0]);
            params.put("Password", strings[1]);

            SoapObject response = Global.callService("UserLogin", params);
            // A failed call, or a result that is not an element, counts as a refused sign-in.
            if (response == null || !(response.getProperty(0) instanceof SoapObject)) {
                return null;
            }
            SoapObject item = (SoapObject) response.getProperty(0);
            // An element with no properties means the service found no matching user.
            if (item.getPropertyCount() == 0) {
                return null;
            }
            tblUserInfo user = new tblUserInfo();
            user.nId = Integer.parseInt(item.getProperty("nId").toString());
            user.strUserName = item.getProperty("strUserName").toString();
            user.strFirstName = item.getProperty("strFirstName").toString();
            user.strLastName = item.getProperty("strLastName").toString();
            user.strImage = item.getProperty("strImage").toString();
            user.strEmail = item.getProperty("strEmail").toString();
            // These two values mark the account as the app's own sign-in, as opposed to the
            // facebook and googleplus login types.
            user.bIsOAuth = false;
            user.strType = Global.tblUserInfoLoginTypes.urdulibrary.toString();
            return user;
        }

        @Override
        protected void onPostExecute(tblUserInfo user) {
            Dictionary<String, String> result = new Hashtable<String, String>();
            if (user != null) {
                user.addUpdate(user);
                // The user row is reloaded so Global.objUser and bIsLoggedIn match what was just
                // stored; after a success bIsLoggedIn is true.
                Global.setUserObject();
                result.put("login", "1");
            } else {
                // A null user covers every failure above: no response, the wrong shape, or an
                // empty element.
                result.put("login", "0");
            }
            ((IDataImportResponse) context).callbackDownloadCompleteSuccess(result);
        }
    }
}
