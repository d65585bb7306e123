package com.fyber.requesters;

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
public final class OfferWallRequester {
    private final RequestCallback callback;

    private OfferWallRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    public void request(Context context) {
        final Uri wall = Fyber.getOfferWallUri();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (wall == null) {
                    callback.onRequestError(RequestError.SDK_NOT_STARTED);
                } else {
                    callback.onAdAvailable(new Intent(Intent.ACTION_VIEW, wall));
                }
            }
        });
    }
}
