/*
 * Forwards a debug message to Android's Log.d under the given tag.
 */
package com.fyber.utils;

import android.util.Log;

public final class Logger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
