/*
 * Asks the user for external-storage write permission, only in debug mode and only when it is not
 * already granted, so Logger can write its log file.
 */
package com.ixtevel.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.ixtevel.sdk.core.SdkConfig;

public class PermissionHelper {

    public static void requestWritingExternalStoragePermission(Activity activity) {
        if (SdkConfig.getInstance().isInDebugMode() &&
                ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 comes back to the activity's permission result callback.
            ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }
}
