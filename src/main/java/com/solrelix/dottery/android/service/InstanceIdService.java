/*
 * Runs when Firebase issues a new instance token: it reads the current token, logs it, and passes
 * the work to GcmTokenRegistrar.registerGcmTokenIfRequire with the application context.
 */
package com.solrelix.dottery.android.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.solrelix.dottery.android.ui.util.GcmTokenRegistrar;

public class InstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "InstanceIdService";

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        GcmTokenRegistrar registrar = new GcmTokenRegistrar(getApplicationContext());
        registrar.registerGcmTokenIfRequire();
    }
}
