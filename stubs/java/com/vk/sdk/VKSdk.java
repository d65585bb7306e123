package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

/**
 * Stand-in for the VK SDK's entry point. VK sign-in is a service that is not rebuilt: login starts
 * the stand-in sign-in (VKServiceActivity), whose result onActivityResult turns into the current
 * token.
 */
public class VKSdk {
    static final int REQUEST_LOGIN = 0x564B;

    public static void initialize(Context context) {
        VKAccessToken.load(context);
    }

    public static void login(Activity activity, String... scope) {
        Intent intent = new Intent(activity, VKServiceActivity.class).putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * False for a result that is not the sign-in's; else the callback gets the new token or an
     * error.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data,
                                           VKCallback<VKAccessToken> callback) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            VKAccessToken token = new VKAccessToken(data.getStringExtra("access_token"),
                    data.getStringExtra("user_id"), data.getStringExtra("email"));
            VKAccessToken.replaceToken(token);
            callback.onResult(token);
        } else {
            callback.onError(new VKError(VKError.VK_CANCELED));
        }
        return true;
    }

    public static void logout() {
        VKAccessToken.replaceToken(null);
    }
}
