/*
 * Stand-in for Google Play services' InstanceID (the push service is not rebuilt here): answers
 * with the same device-made token as FirebaseInstanceId.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class InstanceID {
    private static final InstanceID INSTANCE = new InstanceID();

    public static InstanceID getInstance(Context context) {
        return INSTANCE;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        return FirebaseInstanceId.getInstance().getToken();
    }
}
