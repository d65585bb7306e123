/*
 * Logs SDK messages only while SdkConfig reports debug mode, sending each to Logcat under the
 * OfferSdk tag and appending it to a per-day text file on external storage. Warnings and errors
 * get a prefix in the file but not in Logcat. PermissionHelper asks for the storage write
 * permission under the same debug check; any file failure only prints a stack trace and never
 * reaches the caller.
 */
package com.ixtevel.sdk.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import com.ixtevel.sdk.core.SdkConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Logger {

    public static void logDebug(String message) {
        if (SdkConfig.getInstance().isInDebugMode()) {
            Log.d("OfferSdk", message);
            appendToLogFile(message);
        }
    }

    public static void logWarning(String message) {
        if (SdkConfig.getInstance().isInDebugMode()) {
            Log.w("OfferSdk", message);
            appendToLogFile("Warning: " + message);
        }
    }

    public static void logError(String message) {
        if (SdkConfig.getInstance().isInDebugMode()) {
            Log.e("OfferSdk", message);
            appendToLogFile("Error: " + message);
        }
    }

    // Appends a timestamped line to the daily log file on external storage
    @SuppressLint("SimpleDateFormat")
    private static void appendToLogFile(String message) {
        // The date names the file and the time starts the line; the S pattern prints milliseconds
        // unpadded, so 5 ms shows as 12:00:00.5.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        String time = new SimpleDateFormat("HH:mm:ss.S").format(Calendar.getInstance().getTime());

        // One file per day, e.g. ixtevel/log-2024-01-31.txt, at the root of external storage.
        File file = new File(Environment.getExternalStorageDirectory() + "/ixtevel/log-" + date + ".txt");
        // When createNewFile returns false or throws, the message is dropped from the file but has
        // already gone to Logcat.
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                boolean isCreated = file.createNewFile();
                if (!isCreated) {
                    return;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }
        }
        try {
            // FileWriter in append mode keeps earlier lines, and the finally block closes the
            // writer even if an append fails.
            BufferedWriter buffer = new BufferedWriter(new FileWriter(file, true));
            try {
                buffer.append(time);
                buffer.append(": ");
                buffer.append(message);
                buffer.newLine();
            } finally {
                buffer.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
