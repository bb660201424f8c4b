/*
 * Keeps the server's copy of this device's messaging token current. On a token refresh,
 * onTokenRefresh reads the new token into the refreshedToken field, subscribes to the "urdu" topic
 * and starts sendRegistrationToServer, whose background task reads that same field. The task looks
 * up the token saved under the GCMRegId setting and hands the old and new tokens to
 * serviceGCMRegisteration for upload. It then saves the new token locally, so the next refresh
 * reports it as the old one.
 */
package co.fendezo.urdulibrary.service.MyInstanceIDListenerService;

import android.os.AsyncTask;
import android.util.Log;

import co.fendezo.urdulibrary.dal.tblUserSettings;
import co.fendezo.urdulibrary.misc.Global;
import co.fendezo.urdulibrary.webservice.serviceGCMRegisteration;

import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * Set by onTokenRefresh and read later on the background thread, so sendRegistrationToServer
     * depends on onTokenRefresh having run first.
     */
    String refreshedToken;
    tblUserSettings userSettings = new tblUserSettings();

    /**
     * Called when the InstanceID token is refreshed; subscribes to the topic
     * and registers the new token with the server.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        refreshedToken = FirebaseInstanceId.getInstance().getToken();

        FirebaseMessaging.getInstance().subscribeToTopic("urdu");

        Log.i("topic","subscribed");

        Log.d("Token", "Refreshed token: " + refreshedToken);
        // Send the new token to the app server.
        sendRegistrationToServer();
    }

    public void sendRegistrationToServer() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // An IOException from this token request jumps to the catch before any upload
                    // or local save, so the stored token stays unchanged.
                    InstanceID instanceID = InstanceID.getInstance(MyInstanceIDListenerService.this);

                    String token = instanceID.getToken(Global.strFbToken ,
                            "FCM", null);

                    userSettings = new tblUserSettings();
                    Log.d("TokenInstService", refreshedToken);

                    userSettings = userSettings.get(Global.appUserSettings.GCMRegId.toString());

                    if (userSettings != null) {
                        // upload only starts its own background task, so the new token is saved
                        // locally below without waiting for the server call to finish.
                        new serviceGCMRegisteration().upload(MyInstanceIDListenerService.this, userSettings.strValue, refreshedToken);

                        userSettings.strValue = refreshedToken;
                        userSettings.addUpdate(userSettings);
                    } else {
                        // With no saved token, "0" is sent as the old id and a new setting row is
                        // created under the GCMRegId key.
                        new serviceGCMRegisteration().upload(MyInstanceIDListenerService.this, "0", refreshedToken);

                        userSettings = new tblUserSettings();
                        userSettings.strKey = Global.appUserSettings.GCMRegId.toString();
                        userSettings.strValue = refreshedToken;
                        userSettings.addUpdate(userSettings);
                    }

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }

        }.execute(null, null, null);

    }
}
