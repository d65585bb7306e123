package com.supersonic.mediation.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the SDK: event data, the network state and the last configuration kept on the
 * device.
 */
public class AppUtils {

    private static final String PREFS = "supersonic_sdk";
    private static final String LAST_RESPONSE = "last_response";

    /**
     * A new object for the events the mediation layer itself logs, which carry its provider name.
     */
    public static JSONObject getMediationAdditionalData() {
        // A new object on each call, so callers may add to it freely.
        JSONObject data = new JSONObject();
        try {
            data.put("provider", "Mediation");
        } catch (JSONException e) {
        }
        return data;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as not connected. The call needs the
        // ACCESS_NETWORK_STATE permission.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void saveLastResponse(Context context, String response) {
        // apply writes to disk asynchronously, but a following getLastResponse already sees the
        // new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(LAST_RESPONSE, response).apply();
    }

    /**
     * An empty string when nothing was saved.
     */
    public static String getLastResponse(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(LAST_RESPONSE, "");
    }
}
