/*
 * Builds one controller per ad network at construction and hands them out by the network's
 * ordinal.
 */
package com.solrelix.dottery.android.ui.get_points.ads;

import android.app.Activity;
import android.util.SparseArray;

class AdProviderRegistry {

    private Activity activity;

    private SparseArray<AdController> providers;

    AdProviderRegistry(Activity activity) {
        this.activity = activity;
        providers = new SparseArray<>();
        providers.append(AdNetwork.TAPJOY.ordinal(), new TapjoyAd(activity));
        providers.append(AdNetwork.CHARTBOOST.ordinal(), new ChartboostAd(activity));
        providers.append(AdNetwork.UNITY.ordinal(), new UnityAdProvider(activity));
        providers.append(AdNetwork.VUNGLE.ordinal(), new VungleAdProvider(activity));
    }

    /**
     * A known ordinal returns the same shared instance each time; an unknown one gets a fresh
     * TapjoyAd. Calling this after release throws, since providers is null.
     */
    AdController getProvider(int type) {
        return providers.get(type, new TapjoyAd(activity));
    }

    void release() {
        activity = null;
        providers = null;
    }
}
