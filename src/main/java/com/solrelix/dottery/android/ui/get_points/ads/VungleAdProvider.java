/*
 * Plays a Vungle video ad and reports the result to an AdCallback. startAd shows a progress dialog
 * and starts an AdTimeout, then initializes the shared VunglePub instance and registers the
 * listener. The first time the listener learns an ad is playable, it stops the timer, hides the
 * dialog and plays the ad. onAdEnd then maps the view to watched or canceled, and onAdUnavailable
 * to an error. Host pause and resume are forwarded to VunglePub, and onDestroy stops the timer,
 * unregisters the listener and dismisses the dialog.
 */
package com.solrelix.dottery.android.ui.get_points.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.widget.ProcessProgressDialog;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

class VungleAdProvider implements AdController {

    private Activity activity;
    /**
     * Null until startAd runs initVungle; onPause and onResume call it directly, so they expect
     * startAd to have succeeded first.
     */
    private VunglePub vunglePub;
    private ProgressDialog progressDialog;
    private AdCallback observingCallback;
    private AdTimeout timer;
    /**
     * Set only where playAd is called and never cleared, so repeated playable notifications start
     * at most one ad per instance.
     */
    private boolean adPlayed;

    VungleAdProvider(Activity activity) {
        this.activity = activity;
    }

    private void initVungle() {
        if (!isActivityAlive()) {
            return;
        }

        vunglePub = VunglePub.getInstance();
        vunglePub.init(activity, activity.getString(R.string.vungle_app_id));
        // The listener is registered after the timer and dialog exist, since its handlers stop the
        // timer and hide the dialog.
        vunglePub.setEventListeners(vungleListener);
    }

    @Override
    public void startAd() {
        if (!isActivityAlive()) {
            return;
        }

        progressDialog = new ProcessProgressDialog(activity);
        UiUtils.showProgressDialog(progressDialog, false);

        // The timeout gets the callback held now, so setObservingCallback must come before
        // startAd.
        timer = new AdTimeout(observingCallback, progressDialog, AdNetwork.VUNGLE);
        timer.start();

        initVungle();
    }

    @Override
    public void releaseAd() {
        onDestroy();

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
        vunglePub.onPause();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        vunglePub.onResume();
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.stop();
        }

        if (vunglePub != null) {
            // Unregisters so events from the shared VunglePub instance no longer reach this
            // provider after teardown.
            vunglePub.clearEventListeners();
        }

        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Same guard as the Unity provider: true for a held, non-finishing activity, otherwise it
     * reports onAdFinishedWithError to any callback and returns false.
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

    private EventListener vungleListener = new EventListener() {
        @Override
        public void onAdEnd(final boolean completedView, final boolean clickedAd) {
            if (!isActivityAlive()) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("Vungle", "onAdEnd");

                    //"onAdWatched" if the user completed the view or clicked the ad, otherwise "onAdCanceled"
                    if (observingCallback != null) {
                        // A click counts as watched even without a full view, e.g. clickedAd true
                        // and completedView false gives onAdWatched.
                        if (clickedAd || completedView) {
                            observingCallback.onAdWatched();
                        } else {
                            observingCallback.onAdCanceled();
                        }
                    }
                }
            });
        }

        @Override
        public void onAdStart() {

            Log.d("Vungle", "Ad started");

            // Called before playing an ad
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
        public void onAdUnavailable(String reason) {
            // Called when SDK is unable to play ad
            Log.d("VungleAd", "Ad was unavailable. Reason: " + reason);

            if (!isActivityAlive()) {
                return;
            }

            // With no callback set, this handler does nothing further.
            if (observingCallback != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timer.stop();

                        UiUtils.hideProgressDialog(progressDialog);
                        observingCallback.onAdFinishedWithError();
                    }
                });
            }
        }

        @Override
        public void onAdPlayableChanged(final boolean isPlayable) {
            // Called when ad playability changes

            Log.d("Vungle", "onAdPlayableChanged");

            if (!isActivityAlive()) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Ad is ready to be played
                    if (isPlayable && !adPlayed) {

                        timer.stop();
                        adPlayed = true;

                        //hide show progress to see video player
                        UiUtils.hideProgressDialog(progressDialog);

                        vunglePub.playAd();
                    }
                }
            });
        }

        @Override
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
        }
    };
}
