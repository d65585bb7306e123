/*
 * Shows a Unity Ads rewarded video and reports its outcome to an AdCallback. startAd puts up a
 * progress dialog and starts an AdTimeout, then initializes the SDK and registers the listener.
 * The video is shown once the rewardedVideo placement is ready, from onUnityAdsReady or onResume,
 * and the rewardShown flag keeps it from being shown again. Listener events stop the timer on the
 * UI thread and turn the finish state or error into onAdWatched, onAdCanceled or
 * onAdFinishedWithError. releaseAd tears down the dialog and timer and drops the activity and
 * callback, after which every guarded entry returns early.
 */
package com.solrelix.dottery.android.ui.get_points.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.widget.ProcessProgressDialog;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityAdProvider implements AdController {

    private Activity activity;
    private ProcessProgressDialog progressDialog;
    private AdCallback observingCallback;
    /**
     * Set just before a show call and never cleared, so later ready or resume events don't show
     * the video again; volatile because onUnityAdsReady reads and writes it outside runOnUiThread.
     */
    private volatile boolean rewardShown;
    private AdTimeout timer;

    UnityAdProvider(final Activity activity) {
        this.activity = activity;
    }

    private void initUnityAds() {
        if (!isActivityAlive()) {
            return;
        }

        // Initialization is skipped when the SDK already reports itself initialized, but the
        // listener is set on every call so this instance receives the events even when an earlier
        // one did the initializing.
        if (!UnityAds.isInitialized()) {
            UnityAds.initialize(activity, activity.getString(R.string.unity_ads_id), unityListener);
        }

        UnityAds.setListener(unityListener);
    }

    @Override
    public void startAd() {
        if (!isActivityAlive()) {
            return;
        }

        //show dialog
        progressDialog = new ProcessProgressDialog(activity);
        UiUtils.showProgressDialog(progressDialog, false);

        // The timeout receives the callback held at this moment, so setObservingCallback must be
        // called before startAd.
        timer = new AdTimeout(observingCallback, progressDialog, AdNetwork.UNITY);
        timer.start();

        // Initialization comes last because the listener callbacks call timer.stop() and hide
        // progressDialog, so both must already exist.
        initUnityAds();
    }

    @Override
    public void releaseAd() {
        onDestroy();

        // With activity and callback gone, later SDK events fail isActivityAlive and return
        // without reporting anything.
        activity = null;
        observingCallback = null;
    }

    @Override
    public void setObservingCallback(AdCallback callback) {
        observingCallback = callback;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

        // Show the ad, if it's ready.
        if (UnityAds.isReady("rewardedVideo") && !rewardShown) {
            rewardShown = true;
            //hide dialog to show unity ads player
            UiUtils.hideProgressDialog(progressDialog);
            UnityAds.show(activity, "rewardedVideo");
        }
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.stop();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private IUnityAdsListener unityListener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsReady(String s) {
            // Another placement being ready says nothing of the rewarded one, which is the one shown.
            if (!"rewardedVideo".equals(s)) {
                return;
            }
            if (!isActivityAlive()) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //stop the timeout timer
                    timer.stop();
                }
            });

            if (!rewardShown) {
                rewardShown = true;
                UiUtils.hideProgressDialog(progressDialog);
                UnityAds.show(activity, "rewardedVideo");
            }
        }

        @Override
        public void onUnityAdsStart(String s) {
            if (!isActivityAlive()) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //stop the timeout timer
                    timer.stop();
                }
            });
        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            if (!isActivityAlive()) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //stop the timeout timer
                    timer.stop();

                    if (observingCallback != null) {
                        Log.d("Unity", "onUnityAdsFinish: " + String.valueOf(finishState));

                        //if finishState is complete, user completed to watch the ad
                        switch (finishState) {
                            case COMPLETED: {
                                observingCallback.onAdWatched();
                                break;
                            }
                            case SKIPPED: {
                                observingCallback.onAdCanceled();
                                break;
                            }
                            case ERROR: {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UiUtils.hideProgressDialog(progressDialog);
                                        observingCallback.onAdFinishedWithError();
                                    }
                                });
                                break;
                            }
                            default: {
                                observingCallback.onAdCanceled();
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            if (!isActivityAlive()) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timer.stop();

                    Log.d("Unity", "onUnityAdsError: " + String.valueOf(unityAdsError));

                    // The dialog is hidden only when a callback is set; the timer is stopped in
                    // either case.
                    if (observingCallback != null) {
                        UiUtils.hideProgressDialog(progressDialog);
                        observingCallback.onAdFinishedWithError();
                    }
                }
            });
        }
    };

    /**
     * Returns true when an activity is held and not finishing; otherwise it reports
     * onAdFinishedWithError to any callback and returns false, so each guarded entry point that
     * bails out also tells the caller the ad failed.
     */
    private boolean isActivityAlive() {

        if (activity != null && !activity.isFinishing()) {
            return true;
        } else {
            if (observingCallback != null) {
                observingCallback.onAdFinishedWithError();
            }
            return false;
        }
    }
}
