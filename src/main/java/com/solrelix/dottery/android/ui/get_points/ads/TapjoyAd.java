/*
 * Requests and shows a Tapjoy placement as one AdController. startAd checks the activity, shows a
 * progress dialog, arms a 15-second AdTimeout, and then connects with the app id from resources.
 * On success it requests content for the "More points ads" placement, and onContentReady shows it.
 * Listener events become AdCallback results: connect or request failures and video errors report
 * an error, video completion reports the ad as watched, and dismissing the content reports a
 * cancel. Only onStart and onStop reach the SDK; the other lifecycle, release and state methods do
 * nothing.
 */
package com.solrelix.dottery.android.ui.get_points.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.widget.ProcessProgressDialog;

import java.util.Hashtable;

class TapjoyAd implements AdController {

    private final String tag = TapjoyAd.class.getSimpleName();

    private Activity activity;
    private ProcessProgressDialog progressDialog;
    /**
     * Created only after a successful connect, and cleared once the video completes.
     */
    private TJPlacement placement;

    private AdCallback callback;

    private AdTimeout timeout;

    TapjoyAd(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void startAd() {
        if (canShowAd()) {
            progressDialog = new ProcessProgressDialog(activity);
            UiUtils.showProgressDialog(progressDialog, false);
            // Uses the callback already set, so setObservingCallback must come first.
            timeout = new AdTimeout(callback, progressDialog, AdNetwork.TAPJOY);
            timeout.start();

            Tapjoy.connect(activity,
                    activity.getString(R.string.tapjoy_app_id),
                    new Hashtable<String, Object>(),
                    new TJConnectListener() {
                        @Override
                        public void onConnectSuccess() {
                            placement = new TJPlacement(activity, "More points ads", placementListener);
                            // Attaching the video listener before requestContent means completion
                            // and errors of this placement are observed.
                            placement.setVideoListener(videoListener);
                            placement.requestContent();
                        }

                        @Override
                        public void onConnectFailure() {
                            Log.d(tag, "onConnectFailure: ");
                            // A connect failure ends the wait early, so the timeout will not also
                            // report the ad as unavailable.
                            timeout.stop();
                            UiUtils.hideProgressDialog(progressDialog);
                            callback.onAdFinishedWithError();
                        }
                    });
        }
    }

    @Override
    public void onStart() {
        Tapjoy.onActivityStart(activity);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        Tapjoy.onActivityStop(activity);
    }

    @Override
    public void onDestroy() {
        // Stops a pending timeout and dismisses progress; because releaseAd is empty, this is the
        // only teardown, and the activity and callback stay referenced.
        if (timeout != null) timeout.stop();

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void releaseAd() {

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
        if (activity == null || activity.isFinishing()) {
            if (callback != null)
                callback.onAdFinishedWithError();
            return false;
        } else {
            return true;
        }
    }

    private TJPlacementListener placementListener = new TJPlacementListener() {
        @Override
        public void onRequestSuccess(TJPlacement tjPlacement) {
            Log.d(tag, "onRequestSuccess: ");
        }

        @Override
        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
            timeout.stop();
            UiUtils.hideProgressDialog(progressDialog);
            Log.d(tag, "onRequestFailure: " + tjError.message);
            callback.onAdFinishedWithError();
        }

        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            // Content is shown only after the timeout is stopped and progress hidden, so a slow
            // video cannot be reported as unavailable.
            timeout.stop();
            Log.d(tag, "onContentReady: " + tjPlacement.getVideoListener());
            UiUtils.hideProgressDialog(progressDialog);
            tjPlacement.showContent();
        }

        @Override
        public void onContentShow(TJPlacement tjPlacement) {
            Log.d(tag, "onContentShow: ");
        }

        @Override
        public void onContentDismiss(TJPlacement tjPlacement) {
            // Dismissal is reported as a cancel on the UI thread; AdsActivity then finishes
            // without setting a result.
            timeout.stop();
            Log.d(tag, "onContentDismiss: ");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onAdCanceled();
                }
            });
        }

        @Override
        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {

        }

        // Nothing is granted here; the only success signal is onVideoComplete.
        @Override
        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {

        }
    };

    private TJPlacementVideoListener videoListener = new TJPlacementVideoListener() {
        @Override
        public void onVideoStart(TJPlacement tjPlacement) {

        }

        @Override
        public void onVideoError(TJPlacement tjPlacement, String s) {
            // Callbacks run through runOnUiThread so AdsActivity's handling, which finishes the
            // activity or starts another provider's dialogs, runs on the main thread whatever
            // thread the listener was called on.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onAdFinishedWithError();
                }
            });
        }

        @Override
        public void onVideoComplete(TJPlacement tjPlacement) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onAdWatched();
                    // Cleared after the watched result is delivered; a later startAd builds a new
                    // placement on connect.
                    placement = null;
                }
            });
        }
    };
}
