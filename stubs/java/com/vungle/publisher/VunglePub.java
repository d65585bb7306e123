// Stand-in for the Vungle SDK (ad service, not rebuilt): after init an ad is playable; playing it runs a whole
// view of it, each step reported to the listeners on the main thread, with nothing drawn.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {

    private static final int VIDEO_MILLIS = 15000;
    private static final VunglePub INSTANCE = new VunglePub();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playable;

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        // The app id is ignored and an ad always becomes playable; the SDK must first download an
        // ad.
        handler.post(new Runnable() {
            @Override
            public void run() {
                playable = true;
                for (EventListener listener : new ArrayList<>(listeners)) {
                    listener.onAdPlayableChanged(true);
                }
            }
        });
    }

    public void setEventListeners(EventListener... eventListeners) {
        listeners.clear();
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public void clearEventListeners() {
        listeners.clear();
    }

    public void playAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<EventListener> current = new ArrayList<>(listeners);
                if (!playable) {
                    for (EventListener listener : current) {
                        listener.onAdUnavailable("No ad is playable");
                    }
                    return;
                }
                // Each play reports a completed view of a fixed 15-second video with no call to
                // action, and playable stays true.
                for (EventListener listener : current) {
                    listener.onAdStart();
                    listener.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
                    listener.onAdEnd(true, false);
                }
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
