/*
 * Offers static helpers that read, write and remove single values in one private SharedPreferences
 * file, whose name comes from R.string.preference_file. Every key is given as a string resource id
 * and resolved with context.getString, so callers never handle raw key strings. Writes use apply,
 * which updates the in-memory values at once and commits to disk asynchronously.
 */
package com.solrelix.dottery.android;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    /**
     * A missing key yields an empty string.
     */
    public static String getStringProperty(Context context, int res) {
        String prefKey = context.getString(res);
        return getPreferences(context).getString(prefKey, "");
    }

    /**
     * A missing key yields Integer.MIN_VALUE. This tells "not set" apart from a stored 0, unless
     * MIN_VALUE itself was stored.
     */
    public static int getIntProperty(Context context, int res) {
        String prefKey = context.getString(res);
        return getPreferences(context).getInt(prefKey, Integer.MIN_VALUE);
    }

    public static boolean getBooleanProperty(Context context, int res) {
        String prefKey = context.getString(res);
        // A missing key and a stored false both return false.
        return getPreferences(context).getBoolean(prefKey, false);
    }

    public static void setStringProperty(Context context, int res, String value) {
        SharedPreferences pref = getPreferences(context);
        String prefKey = context.getString(res);
        // apply returns nothing and reports no disk failure, but a read right after it already
        // sees the new value.
        pref.edit().putString(prefKey, value).apply();
    }

    public static void setIntProperty(Context context, int res, int value) {
        SharedPreferences pref = getPreferences(context);
        String prefKey = context.getString(res);
        pref.edit().putInt(prefKey, value).apply();
    }

    public static void setBooleanProperty(Context context, int res, boolean value) {
        SharedPreferences pref = getPreferences(context);
        String prefKey = context.getString(res);
        pref.edit().putBoolean(prefKey, value).apply();
    }

    /**
     * Removes only the one key named by res; every other entry in the file stays.
     */
    public static void clearPreferences(Context context, int res) {
        SharedPreferences pref = getPreferences(context);
        String prefKey = context.getString(res);
        pref.edit().remove(prefKey).apply();
    }

    /**
     * The preferences are looked up again on every call, from the file named by
     * R.string.preference_file, in private mode.
     */
    private static SharedPreferences getPreferences(Context context) {
        String pref_file = context.getString(R.string.preference_file);
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
    }

}
