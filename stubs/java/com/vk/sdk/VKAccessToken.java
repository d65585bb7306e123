package com.vk.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the VK SDK's access token. VK sign-in is not rebuilt: the token comes from the
 * stand-in sign-in of VKServiceActivity. The current token is kept in shared preferences.
 */
public class VKAccessToken {
    private static final String PREFS = "vk_sdk_stand_in";

    private static VKAccessToken current;
    private static SharedPreferences preferences;

    public String accessToken;
    public String userId;
    public String email;

    VKAccessToken(String accessToken, String userId, String email) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.email = email;
    }

    /**
     * Loads the token that the last session signed in with, if any.
     */
    static void load(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = preferences.getString("access_token", null);
        current = token == null ? null : new VKAccessToken(token,
                preferences.getString("user_id", null), preferences.getString("email", null));
    }

    /**
     * Makes the token current (null signs out) and keeps it.
     */
    static void replaceToken(VKAccessToken newToken) {
        current = newToken;
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit().clear();
            if (newToken != null) {
                editor.putString("access_token", newToken.accessToken)
                        .putString("user_id", newToken.userId)
                        .putString("email", newToken.email);
            }
            editor.apply();
        }
    }

    /**
     * The signed-in token, or null when nobody is signed in.
     */
    public static VKAccessToken currentToken() {
        return current;
    }
}
