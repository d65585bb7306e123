/*
 * Schedules a single delayed check on a Handler bound to the creating thread's looper: start arms
 * it, and stop cancels it and hides the progress dialog.
 */
package com.solrelix.dottery.android.ui.get_points.ads;

import android.app.ProgressDialog;
import android.os.Handler;

import com.solrelix.dottery.android.ui.util.UiUtils;

// Reports the ad as not available if it has not loaded within the timeout.
public class AdTimeout {
    /**
     * 15 seconds from start before the ad counts as unavailable.
     */
    private final int timeoutMillis = 15000;

    private AdCallback callback;
    private ProgressDialog progressDialog;

    private AdNetwork adType;

    private Handler handler;

    public AdTimeout(AdCallback callback, ProgressDialog progressDialog, AdNetwork adType) {
        this.callback = callback;
        this.progressDialog = progressDialog;
        this.adType = adType;
        handler = new Handler();
    }

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Hides the progress dialog before reporting, so the callback never runs with the
            // spinner still up.
            stop();
            callback.onAdIsNotAvailable(adType);
        }
    };

    public void start() {
        handler.postDelayed(timeoutRunnable, timeoutMillis);
    }

    public void stop() {
        if (progressDialog != null)
            UiUtils.hideProgressDialog(progressDialog);

        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            // Nulling the handler makes a repeated stop harmless; start must not be called after
            // stop.
            handler = null;
        }
    }
}
