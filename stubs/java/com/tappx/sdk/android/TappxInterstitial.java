// Stand-in for the Tappx SDK's interstitial (ad service, not rebuilt): every load fills; showing reports the ad
// shown and dismissed, each on the main thread, with nothing drawn.
package com.tappx.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TappxInterstitial {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TappxInterstitialListener listener;
    private boolean ready;
    private boolean destroyed;

    public TappxInterstitial(Activity activity, String appKey) {
    }

    public void setListener(TappxInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Every load fills whatever the app key, and onInterstitialLoadFailed is never called; the
        // SDK fetches an ad and can fail.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                ready = true;
                if (listener != null) {
                    listener.onInterstitialLoaded(TappxInterstitial.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        // Shown and dismissed come together with no ad displayed, and a click is never reported.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onInterstitialShown(TappxInterstitial.this);
                    listener.onInterstitialDismissed(TappxInterstitial.this);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        listener = null;
    }
}
