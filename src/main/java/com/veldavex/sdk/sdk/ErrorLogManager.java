package com.veldavex.sdk.sdk;

import android.os.Handler;
import android.os.Looper;

import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.type.PlacementType;
import com.veldavex.sdk.network.task.ErrorLogSender;
import com.veldavex.sdk.util.Logger;

/**
 * Reports a request whose response could not be parsed to the error log endpoint. Callers are
 * background tasks, so the send is posted to the main thread, where AsyncTasks start.
 */
public class ErrorLogManager {
    private static ErrorLogManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so background callers racing on first use share one instance and one
     * main-thread handler.
     */
    public static synchronized ErrorLogManager getInstance() {
        if (instance == null) {
            instance = new ErrorLogManager();
        }
        return instance;
    }

    public void sendErrorLogRequest(PlacementType type, String request, String response) {
        // Reports without an offer pass a null offer id.
        sendErrorLogRequest(type, request, response, null);
    }

    public void sendErrorLogRequest(final PlacementType type, final String request, final String response,
                                    final String offerId) {
        // Posting returns at once. The report goes out later on the main thread, and its outcome
        // is only logged, never returned to the caller.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // One sender per report, since a sender keeps the payload in its fields.
                new ErrorLogSender().send(type, request, response, offerId, new ErrorLogSender.ErrorLogListener() {
                    @Override
                    public void onSuccessful() {
                        Logger.d("Error log sent");
                    }

                    @Override
                    public void onError(OTException error) {
                        Logger.e("Error log not sent: %s", error.getMessage());
                    }
                });
            }
        });
    }
}
