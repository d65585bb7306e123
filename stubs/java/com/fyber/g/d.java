package com.fyber.g;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;

/**
 * Stand-in for the Fyber SDK's offer wall requester. It answers later on the main thread, like
 * the SDK's own network request: an Intent that opens the started app's offer wall, or
 * SDK_NOT_STARTED before Fyber.start().
 */
public final class d {
    private final e callback;

    private d(e callback) {
        this.callback = callback;
    }

    public static d create(e callback) {
        return new d(callback);
    }

    public void request(Context context) {
        final Uri wall = Fyber.getOfferWallUri();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (wall == null) {
                    callback.onRequestError(f.SDK_NOT_STARTED);
                } else {
                    callback.onAdAvailable(new Intent(Intent.ACTION_VIEW, wall));
                }
            }
        });
    }
}
