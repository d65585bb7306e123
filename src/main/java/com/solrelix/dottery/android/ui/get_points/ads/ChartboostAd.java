/*
 * Shows a Chartboost interstitial as one AdController. startAd checks that the activity is usable,
 * shows a progress dialog, arms a 15-second AdTimeout, and then initializes the SDK and requests
 * an interstitial at the "Default" location. Delegate callbacks turn SDK events into AdCallback
 * results: a load failure reports an error, display stops the timeout and hides progress, and
 * closing the interstitial reports the ad as watched. Lifecycle methods forward to the SDK's
 * static hooks, and releaseAd tears down and drops the activity and callback.
 */
package com.solrelix.dottery.android.ui.get_points.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.widget.ProcessProgressDialog;

class ChartboostAd implements AdController {

    private final String tag = "TAG";

    private Activity activity;
    private ProgressDialog progressDialog;

    private AdCallback callback;

    private AdTimeout timeout;

    ChartboostAd(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void startAd() {
        if (canShowAd()) {
            progressDialog = new ProcessProgressDialog(activity);
            UiUtils.showProgressDialog(progressDialog, false);
            // Captures the current callback, so setObservingCallback has to run before startAd for
            // a timeout to report anywhere.
            timeout = new AdTimeout(callback, progressDialog, AdNetwork.CHARTBOOST);
            timeout.start();
            initChartboost();
        }
    }

    private void initChartboost() {
        // With the SDK's own activity callbacks off, the onStart to onDestroy methods below
        // forward each lifecycle event by hand.
        Chartboost.setActivityCallbacks(false);
        Chartboost.setLoggingLevel(CBLogging.Level.ALL);
        Chartboost.onCreate(activity);
        // The delegate is set before showInterstitial so the load and display events for this
        // request reach it.
        Chartboost.setDelegate(delegate);
        Chartboost.showInterstitial("Default");
    }

    private void stopTimeoutAndHideProgress() {
        // Assumes startAd created timeout; delegate events only come after initChartboost, which
        // runs after it.
        timeout.stop();
        UiUtils.hideProgressDialog(progressDialog);
    }

    private ChartboostDelegate delegate = new ChartboostDelegate() {
        @Override
        public boolean shouldRequestInterstitial(String location) {
            Log.d(tag, "shouldRequestInterstitial: " + location);
            return true;
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            Log.d(tag, "shouldDisplayInterstitial: " + location);
            return true;
        }

        @Override
        public void didCacheInterstitial(String location) {
            super.didCacheInterstitial(location);
            Log.d(tag, "didCacheInterstitial: " + location);
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            super.didFailToLoadInterstitial(location, error);
            Log.d(tag, "didFailToLoadInterstitial: " + error + " " + location);

            stopTimeoutAndHideProgress();
            callback.onAdFinishedWithError();
        }

        @Override
        public void didDismissInterstitial(String location) {
            super.didDismissInterstitial(location);
            Log.d(tag, "didDismissInterstitial: " + location);
        }

        @Override
        public void didCloseInterstitial(String location) {
            super.didCloseInterstitial(location);
            Log.d(tag, "didCloseInterstitial: " + location);

            // Any close of the interstitial counts as watched, with no check of how long it
            // played; the dismiss event only logs.
            callback.onAdWatched();
        }

        @Override
        public void didClickInterstitial(String location) {
            super.didClickInterstitial(location);
            Log.d(tag, "didClickInterstitial: " + location);
        }

        @Override
        public void didDisplayInterstitial(String location) {
            super.didDisplayInterstitial(location);
            Log.d(tag, "didDisplayInterstitial: " + location);
            // Once the interstitial is shown, the timeout can no longer report the ad as
            // unavailable.
            stopTimeoutAndHideProgress();
        }
    };

    @Override
    public void onStart() {
        Chartboost.onStart(activity);
    }

    @Override
    public void onResume() {
        Chartboost.onResume(activity);
    }

    @Override
    public void onPause() {
        Chartboost.onPause(activity);
    }

    @Override
    public void onStop() {
        Chartboost.onStop(activity);
    }

    @Override
    public void onDestroy() {
        Chartboost.onDestroy(activity);

        // The guards cover onDestroy called without startAd, or called twice when releaseAd runs
        // after it.
        if (timeout != null) timeout.stop();

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void releaseAd() {
        onDestroy();

        activity = null;
        callback = null;
    }

    @Override
    public void setObservingCallback(AdCallback adCallback) {
        callback = adCallback;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    private boolean canShowAd() {
        // A null or finishing activity reports an error instead of starting, which lets
        // AdsActivity move on to another network.
        if (activity == null || activity.isFinishing()) {
            if (callback != null)
                callback.onAdFinishedWithError();
            return false;
        } else {
            return true;
        }
    }
}
