/*
 * Hosts the Facebook login flow for another activity and reports its outcome back. onCreate
 * initialises the SDK, registers facebookCallback with a CallbackManager and starts login with
 * email and public_profile read permissions. The SDK's result comes back through onActivityResult,
 * which forwards it to the CallbackManager so the callback can record a result before the activity
 * finishes. The result intent carries a LoginStatus ordinal and a token, which is empty unless
 * login succeeded.
 */
package com.solrelix.dottery.android.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;

public class FacebookManagerActivity extends AppCompatActivity {
    private static final String TAG = "FacebookManager";
    private CallbackManager callbackManager;

    /**
     * Each outcome only records the activity result; finishing happens afterwards in
     * onActivityResult. Cancel and error both return an empty token.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            String token = loginResult.getAccessToken().getToken();
            setLoginResult(LoginStatus.LOGGED, token);
            Log.i(TAG, "Login to facebook success");
        }

        @Override
        public void onCancel() {
            setLoginResult(LoginStatus.CANCELED, "");
            Log.i(TAG, "Login to facebook canceled");
        }

        @Override
        public void onError(FacebookException exception) {
            setLoginResult(LoginStatus.FAILURE, "");
            Log.e(TAG, "Login to facebook error: " + exception.getMessage());
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
        LoginManager.getInstance().logInWithReadPermissions(this, getReadPermissions());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding first lets facebookCallback call setLoginResult before finish. If no callback
        // fires, the caller receives the default canceled result, which LoginActivity shows as an
        // internal error.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "On activity result");
        finish();
    }

    private ArrayList<String> getReadPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add("email");
        permissions.add("public_profile");
        return permissions;
    }

    /**
     * The status travels as its ordinal and always with RESULT_OK. LoginActivity converts the
     * ordinal back through LoginStatus.values(), so the order of the enum's constants must stay in
     * step.
     */
    private void setLoginResult(LoginStatus loginStatus, String token) {
        Intent intent = new Intent();
        intent.putExtra("loginStatus", loginStatus.ordinal());
        intent.putExtra("token", token);
        setResult(RESULT_OK, intent);
    }
}
