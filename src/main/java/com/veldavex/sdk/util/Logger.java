/*
 * Writes SDK messages to logcat under the tag "AcmeAds SDK"; all output is gated by logEnabled and
 * debug output also by debugEnabled.
 */
package com.veldavex.sdk.util;

import android.util.Log;

public class Logger {

    private static volatile boolean logEnabled = true;
    private static volatile boolean debugEnabled = false;

    public static void d(String message, Object... args) {
        if (debugEnabled) {
            Logger.log(Log.DEBUG, null, message, args);
        }
    }

    public static void debug(String message) {
        // The message goes in as an argument to "%s", so any % in it prints literally rather than
        // being read as a format specifier.
        d("%s", message);
    }

    public static void error(Throwable e) {
        e(e);
    }

    public static void e(Throwable e) {
        Logger.log(Log.ERROR, e, null);
    }

    public static void e(String message, Object... args) {
        Logger.log(Log.ERROR, null, message, args);
    }

    private static void log(int priority, Throwable throwable, String message, Object... args) {
        if (logEnabled) {
            // Formatting runs only when arguments exist, so e(String) alone logs its text as is.
            // With no message, the throwable's own message leads and its stack trace follows on
            // the next line.
            if (args.length > 0) message = String.format(message, args);
            if (throwable != null) {
                if (message == null) message = throwable.getMessage();
                message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(throwable));
            }
            Log.println(priority, "AcmeAds SDK", message);
        }
    }
}
