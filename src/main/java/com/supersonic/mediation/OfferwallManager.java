package com.supersonic.mediation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.supersonic.mediation.listeners.OfferwallListener;
import com.supersonic.mediation.server.UrlBuilder;
import com.supersonic.mediation.server.UrlFetcher;
import com.supersonic.mediation.utils.ErrorFactory;
import com.supersonic.mediation.utils.ServerResponse;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The offerwall ad unit: gets its configuration from the server, opens the offer wall page in
 * OfferwallActivity and reports opened, closed and the user's credits to the listener.
 */
public class OfferwallManager {

    private static final String AD_UNIT = "Offerwall";

    private OfferwallListener listener;
    /**
     * Written by init on the calling thread and read by showOfferwall from any thread.
     */
    private volatile Activity activity;
    private volatile String appKey;
    private volatile String userId;
    /**
     * Set on the fetch thread. Non-null means the wall is available, and no further fetch starts.
     */
    private volatile ServerResponse.OfferwallConfigurations configurations;
    /**
     * Lets only one fetch run at a time when init is called concurrently.
     */
    private final AtomicBoolean initInProgress = new AtomicBoolean(false);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // what OfferwallActivity reports, on the main thread
    private final ResultReceiver wallEvents = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Every other code counts as a close, and each close also asks the server for credits.
            if (resultCode == OfferwallActivity.OPENED) {
                listener.onOfferwallOpened();
            } else {
                listener.onOfferwallClosed();
                reportCredits();
            }
        }
    };

    public void setOfferwallListener(OfferwallListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches the configuration off the calling thread, then reports success or failure. Once the
     * offer wall is available, a new call only takes up the new Activity.
     */
    public void initOfferwall(Activity activity, String appKey, String userId) {
        // Updated before the early return, so a repeat call moves showOfferwall to the new
        // Activity even while a fetch is running. Its appKey and userId are then ignored.
        this.activity = activity;
        if (configurations != null || !initInProgress.compareAndSet(false, true)) {
            return;
        }
        this.appKey = appKey;
        this.userId = userId;
        new ConfigurationFetch(activity.getApplicationContext(), userId) {
            @Override
            void done(ServerResponse response) {
                if (response != null && response.isValidResponse(AD_UNIT)) {
                    configurations = response.getConfigurations().getOfferwallConfigurations();
                }
                // Cleared before reporting, so a listener may call initOfferwall again from
                // onOfferwallInitFail and start a new fetch.
                initInProgress.set(false);
                if (configurations != null) {
                    listener.onOfferwallInitSuccess();
                } else {
                    listener.onOfferwallInitFail(ErrorFactory.buildInitFailedError(AD_UNIT, "no configuration from the server"));
                }
            }
        }.start();
    }

    public boolean isOfferwallAvailable() {
        return configurations != null;
    }

    /**
     * Opens the placement's offer wall page; may be called from any thread.
     */
    public void showOfferwall(String placementName) {
        // Captured now, so the posted start uses the Activity current at the time of the call.
        final Activity activity = this.activity;
        final Intent intent = new Intent(activity, OfferwallActivity.class)
                .putExtra(OfferwallActivity.EXTRA_URL, UrlBuilder.build(configurations.getOfferwallURL(),
                        "applicationKey", appKey, "applicationUserId", userId, "placementId", placementName))
                .putExtra(OfferwallActivity.EXTRA_EVENTS, wallEvents);
        // The start is posted to the main thread because callers may be on any thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Asks the server, off the main thread, for the credits the user earned; credits the listener
     * acknowledges are acknowledged to the server, the others are reported again next time.
     */
    private void reportCredits() {
        // For example, with key K and user U this gives
        // "<creditsURL>?applicationKey=K&applicationUserId=U".
        final String url = UrlBuilder.build(configurations.getCreditsURL(),
                "applicationKey", appKey, "applicationUserId", userId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = UrlFetcher.getStringFromURL(url, null);
                try {
                    // A missing answer becomes a JSONException, so it reaches
                    // onGetOfferwallCreditsFail like a malformed body does.
                    if (body == null) {
                        throw new JSONException("no answer");
                    }
                    JSONObject credits = new JSONObject(body);
                    int newCredits = credits.getInt("credits");
                    int totalCredits = credits.getInt("totalCredits");
                    // Zero new credits are neither reported nor acknowledged. A missing field
                    // throws and is reported as a credits failure.
                    if (newCredits > 0 && listener.onOfferwallAdCredited(newCredits, totalCredits, credits.getBoolean("totalCreditsFlag"))) {
                        // Appends "&acknowledge=<totalCredits>", for example "&acknowledge=12".
                        // The answer is ignored, and a failed acknowledgment leaves the credits to
                        // be reported again.
                        UrlFetcher.getStringFromURL(UrlBuilder.build(url, "acknowledge", String.valueOf(totalCredits)), null);
                    }
                } catch (JSONException e) {
                    listener.onGetOfferwallCreditsFail(ErrorFactory.buildGetCreditsFailedError(e.getMessage()));
                }
            }
        }, "OfferwallCredits").start();
    }
}
