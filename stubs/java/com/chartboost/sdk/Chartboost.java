// Stand-in for the Chartboost SDK (ad service, not rebuilt): an interstitial asked for is cached, displayed and
// closed, each step reported to the delegate on the main thread, with nothing drawn; the delegate may decline
// the request or the display. Before startWithAppId no ad loads.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

public final class Chartboost {

    private static boolean started;
    private static ChartboostDelegate delegate;

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        started = true;
    }

    public static void setActivityCallbacks(boolean enabled) {
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void showInterstitial(final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ChartboostDelegate current = delegate;
                if (current == null || !current.shouldRequestInterstitial(location)) {
                    return;
                }
                if (!started) {
                    current.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                    return;
                }
                // Caching, display and closing are reported at once, where the SDK waits for a
                // download and the user.
                current.didCacheInterstitial(location);
                if (current.shouldDisplayInterstitial(location)) {
                    current.didDisplayInterstitial(location);
                    current.didCloseInterstitial(location);
                    current.didDismissInterstitial(location);
                }
            }
        });
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
