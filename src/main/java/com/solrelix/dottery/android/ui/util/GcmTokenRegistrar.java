/*
 * Keeps the server's copy of the Firebase messaging token current. It acts only when a stored auth
 * token shows a user is logged in. It then compares the current Firebase token with the last one
 * registered and, if they differ and the network is up, sends the new one through DotteryApi. The
 * callback saves the token as registered only when the server responds successfully. The fcmToken
 * field carries the sent value from the request to that callback.
 */
package com.solrelix.dottery.android.ui.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.firebase.iid.FirebaseInstanceId;
import com.solrelix.dottery.android.PreferenceUtils;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;

import java.io.IOException;

import okhttp3.ResponseBody;

public class GcmTokenRegistrar {

    private Context context;
    /**
     * Written just before the request and read in the callback; a second call before the response
     * arrives overwrites it.
     */
    private String fcmToken;

    public GcmTokenRegistrar(Context context) {
        this.context = context;
    }

    public void registerGcmTokenIfRequire() {
        String token = PreferenceUtils.getStringProperty(context, R.string.token_key);
        // An empty stored auth token means no logged-in user, so nothing is registered.
        if (!TextUtils.isEmpty(token)) {
            String previousRegistrationId = PreferenceUtils.getStringProperty(context, R.string.key_fcm_registration_id);
            fcmToken = FirebaseInstanceId.getInstance().getToken();

            // Sends only when the token changed since the last successful registration, so
            // repeated calls after a success do nothing.
            if (!previousRegistrationId.equals(fcmToken) && NetworkUtils.isInternetAvailable(context)) {
                new DotteryApi(context).setGCM(fcmToken, registrationCallback);
            }
        }
    }

    public void removeToken() {
        // deleteInstanceId blocks on network I/O, so it runs on its own thread instead of the
        // caller's.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {

                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    // A failure is only printed; nothing retries the deletion.
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    private Callback<ResponseBody> registrationCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (context != null) {
                if (response.isSuccessful()) {
                    // Saved only on success, so after a failed or rejected attempt the next call
                    // sees a mismatch and sends the token again.
                    PreferenceUtils.setStringProperty(context, R.string.key_fcm_registration_id, fcmToken);
                } else {
                    Log.d("RegistrationGCMToken", "Unable registrate fcm token");
                }
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            if (context != null) {
                Log.d("RegistrationGCMToken", "Unable registrate fcm token", t);
            }
        }
    };
}
