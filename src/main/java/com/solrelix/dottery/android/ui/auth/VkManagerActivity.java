/*
 * Hosts the VK login flow for another activity. onCreate starts VKSdk login with the "email"
 * scope, and the result is routed through VKSdk.onActivityResult to vkCallback. The callback
 * records a LoginStatus ordinal, token and email as the activity result and then finishes.
 */
package com.solrelix.dottery.android.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

public class VkManagerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VKSdk.login(this, "email");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk.onActivityResult returns false for results it does not handle, and only those fall
        // through to the default handling. In that case the activity stays open, because finish is
        // called only from vkCallback.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, vkCallback)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private VKCallback<VKAccessToken> vkCallback = new VKCallback<VKAccessToken>() {
        @Override
        public void onResult(VKAccessToken res) {
            setLoginResult(LoginStatus.LOGGED, res.accessToken, res.email);
            finish();
        }

        @Override
        public void onError(VKError error) {
            setLoginResult(LoginStatus.FAILURE, "", "");
            finish();
        }
    };

    /**
     * The result is always sent with RESULT_OK, and the status is sent as an ordinal that
     * LoginActivity maps back through LoginStatus.values(). Errors send empty token and email
     * strings.
     */
    private void setLoginResult(LoginStatus loginStatus, String token, String email) {
        Intent intent = new Intent();
        intent.putExtra("loginStatus", loginStatus.ordinal());
        intent.putExtra("token", token);
        intent.putExtra("email", email);
        setResult(RESULT_OK, intent);
    }
}
