/*
 * Opens the Supersonic offerwall for the current user in an activity that exists only to host it.
 * onCreate shows a progress dialog, registers offerwallListener, then initializes the SDK with the
 * app key and the stored user id. The wall is shown either right away, if it is already available,
 * or from onOfferwallInitSuccess. Listener callbacks post dialog dismissal and finish through
 * runOnUiThread. Init, show or credit failures and closing the wall all end the activity, and
 * onResume and onPause pass lifecycle events on to the SDK.
 */
package com.solrelix.dottery.android.ui.get_points.offerwalls;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.supersonic.ads.errors.AdError;
import com.supersonic.mediation.listeners.OfferwallListener;
import com.supersonic.ads.listeners.ProviderApi;
import com.supersonic.ads.listeners.ProviderFactory;
import com.supersonicads.sdk.agent.SupersonicAdsAdvertiserAgent;
import com.solrelix.dottery.android.PreferenceUtils;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.widget.ProcessProgressDialog;

public class SuperSonicActivity extends AppCompatActivity {
    /**
     * Set in onCreate from ProviderFactory; the lifecycle hooks null-check it before forwarding.
     */
    private ProviderApi offerwall;
    private final String tag = SuperSonicActivity.class.getSimpleName();
    private ProgressDialog progressDialog;

    /**
     * UI work in these callbacks is posted with runOnUiThread, so dialog dismissal and finish run
     * on the main thread.
     */
    private OfferwallListener offerwallListener = new OfferwallListener() {
        @Override
        public void onOfferwallInitSuccess() {
            Log.d(tag, "onOfferwallInitSuccess: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UiUtils.hideProgressDialog(progressDialog);
                }
            });

            offerwall.showOfferwall();
        }

        @Override
        public void onOfferwallInitFail(AdError error) {
            Log.d(tag, "onOfferwallInitFail: " + error.getErrorMessage());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UiUtils.hideProgressDialog(progressDialog);
                    finish();
                }
            });
        }

        @Override
        public void onOfferwallOpened() {
            Log.d(tag, "onOfferwallOpened: ");
        }

        @Override
        public void onOfferwallShowFail(AdError error) {
            Log.d(tag, "onOfferwallShowFail: " + error.getErrorMessage());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @Override
        public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
            Log.d(tag, "onOfferwallAdCredited credits:" + credits + " totalCredits:" +
                    totalCredits + " totalCreditsFlag:" + totalCreditsFlag);
            // Only logs the credit details and returns false to the SDK.
            return false;
        }

        @Override
        public void onGetOfferwallCreditsFail(AdError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @Override
        public void onOfferwallClosed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new ProcessProgressDialog(this);
        UiUtils.showProgressDialog(progressDialog, false);

        // The stored integer user id is turned into a string and passed to initOfferwall as the
        // SDK's user identifier.
        String userId = String.valueOf(PreferenceUtils.getIntProperty(
                this,
                R.string.user_id)
        );

        String appKey = getString(R.string.supersonic_app_key);

        offerwall = ProviderFactory.getInstance();
        SupersonicAdsAdvertiserAgent.getInstance().reportAppStarted(this);

        // Registered before initOfferwall so that the init success or failure callbacks reach this
        // listener.
        offerwall.setOfferwallListener(offerwallListener);
        offerwall.initOfferwall(this, appKey, userId);

        // Covers a wall that is already available right after init, showing it without waiting for
        // the callback.
        if (offerwall.isOfferwallAvailable()) {
            UiUtils.hideProgressDialog(progressDialog);
            offerwall.showOfferwall();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (offerwall != null) {
            offerwall.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (offerwall != null) {
            offerwall.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissed and dropped here so the dialog does not outlive the activity window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
