// Stand-in for Unity Ads (ad service, not rebuilt): initializing makes the game's placements ready one after another,
// each reported by its id; showing a ready placement plays it to the end and has it ready again at once; each event
// reaches the listener on the main thread, with nothing drawn.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, SHOW_ERROR
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static boolean initialized;
    /** The game's placements as its dashboard lists them, the default one first. */
    private static final String[] PLACEMENTS = {"video", "rewardedVideo"};
    private static final Set<String> ready = new HashSet<>();
    private static IUnityAdsListener listener;

    private UnityAds() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
        initialized = true;
        listener = unityAdsListener;
        for (final String placement : PLACEMENTS) {
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    ready.add(placement);
                    if (listener != null) {
                        listener.onUnityAdsReady(placement);
                    }
                }
            });
        }
    }

    public static void setListener(IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
    }

    public static boolean isReady() {
        return isReady(PLACEMENTS[0]);
    }

    public static boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        final boolean wasReady = ready.remove(placementId);
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!wasReady) {
                    listener.onUnityAdsError(initialized ? UnityAdsError.SHOW_ERROR : UnityAdsError.NOT_INITIALIZED,
                            "No ad is ready");
                    return;
                }
                listener.onUnityAdsStart(placementId);
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                ready.add(placementId);
            }
        });
    }
}
