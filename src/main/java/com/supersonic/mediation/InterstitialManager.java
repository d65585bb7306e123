package com.supersonic.mediation;

import android.app.Activity;

import com.supersonic.mediation.listeners.InternalListener;
import com.supersonic.mediation.utils.ErrorFactory;
import com.supersonic.mediation.utils.ServerResponse;

/**
 * The interstitial ad unit. Its ads come from ad network adapters, and this build bundles none:
 * init gets the configuration (and so the events settings), and loads and shows fail.
 */
public class InterstitialManager {

    private static final String AD_UNIT = "Interstitial";

    private InternalListener listener;

    public void setInterstitialListener(InternalListener listener) {
        this.listener = listener;
    }

    public void initInterstitial(Activity activity, String appKey, String userId) {
        new ConfigurationFetch(activity.getApplicationContext(), userId) {
            @Override
            void done(ServerResponse response) {
                if (response == null) {
                    listener.onInterstitialInitFailed(ErrorFactory.buildInitFailedError(AD_UNIT, "no configuration from the server"));
                }
            }
        }.start();
    }

    public void onResume(Activity activity) {
        // no adapter to hand the Activity to
    }

    public void loadInterstitial() {
        listener.onInterstitialLoadFailed(ErrorFactory.buildLoadFailedError(AD_UNIT, "no ad network adapter to load from"));
    }

    public void showInterstitial(String placementName) {
        listener.onInterstitialShowFailed(ErrorFactory.buildShowFailedError(AD_UNIT, "no interstitial is loaded for " + placementName));
    }

    /**
     * No interstitial is ever shown, so no placement reaches a cap.
     */
    public boolean isInterstitialPlacementCapped(String placementName) {
        return false;
    }
}
