/*
 * Lazily created singleton over the private ixtevel_sdk_preferences store, offering a full wipe
 * and a read of the stored FileInfo JSON. The first getInstance call must pass a usable Context;
 * later calls return the same object and ignore their Context.
 */
package com.ixtevel.sdk.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixtevel.sdk.model.FileInfo;
import com.google.gson.Gson;

public class SdkPreferences {

    private static SdkPreferences instance = null;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;


    private final static String FILE_INFO_JSON = "data json";

    private SdkPreferences() { }

    private SdkPreferences (Context context) {
        initPreferences(context);
    }

    @SuppressLint("CommitPrefEdits")
    private void initPreferences(Context context) {
        preferences = context.getSharedPreferences("ixtevel_sdk_preferences", Context.MODE_PRIVATE);
        // A single editor is made here and reused by every clear call.
        editor = preferences.edit();
    }

    public static SdkPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new SdkPreferences(context);
        }
        return instance;
    }

    public SdkPreferences clear() {
        editor.clear().apply();
        return this;
    }

    public FileInfo getFileInfo() {
        // A missing key yields null rather than an empty FileInfo.
        String json = preferences.getString(FILE_INFO_JSON, null);
        return json != null ? new Gson().fromJson(json, FileInfo.class) : null;
    }
}
