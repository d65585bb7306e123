/*
 * Posts an ImpressionRequest as JSON to the impression endpoint without blocking the caller.
 * sendImpression serializes the request with Gson, builds a POST with an optional User-Agent
 * header, and enqueues it on OkHttp's dispatcher. The callback runs later on a background thread
 * and only logs the outcome and elapsed time through Logger, so the caller gets no result or error
 * back.
 */
package com.ixtevel.sdk.network;

import com.ixtevel.sdk.model.ImpressionRequest;
import com.ixtevel.sdk.util.Logger;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ImpressionSender {

    /**
     * Builds a client with a 5 s connect timeout and 4 s write and read timeouts; sendImpression
     * makes a new one on every call, so impressions share no client.
     */
    private static OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(4, TimeUnit.SECONDS)
                .readTimeout(4, TimeUnit.SECONDS)
                .build();
    }

    public static void sendImpression(ImpressionRequest impressionRequest, String userAgent) {
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = createClient();

        // Kept in a final local so the non-2xx branch of onResponse can log the exact body that
        // was sent.
        final String requestBody = new Gson().toJson(impressionRequest);
        RequestBody body = RequestBody.create(JSON, requestBody);
        // The setting "ixtevel.impression.url" points impressions at another server.
        final String url = System.getProperty("ixtevel.impression.url",
                "https://video.offerwall.example/apiv1/av/impression?os=android");
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(body);

        Logger.logDebug("Requesting POST " + url);
        Logger.logDebug("With body " + new Gson().toJson(impressionRequest));

        if (userAgent != null) {
            requestBuilder.header("User-Agent", userAgent);
        }

        Request request = requestBuilder.build();
        // The start time is taken just before enqueueing, so both callbacks report the whole round
        // trip, including queueing and timeouts.
        final long startTime = System.currentTimeMillis();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException exception) {
                exception.printStackTrace();
                Logger.logWarning(exception.getMessage());
                Logger.logWarning("Unable to send an impression");
                Logger.logDebug("Request finished in " + (System.currentTimeMillis() - startTime) + " ms");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int responseCode = response.code();
                // Any 2xx code counts as success; other codes, such as 404 or 500, also log the
                // request body. Calling body().string() reads the whole response body and closes
                // it.
                if (responseCode >= 200 && responseCode < 300) {
                    Logger.logDebug("Impression was sent successfully");
                    Logger.logDebug("Response code: " + responseCode);
                    Logger.logDebug("Response body: " + response.body().string());
                } else {
                    Logger.logWarning("Unable to send an impression");
                    Logger.logWarning("Request body: " + requestBody);
                    Logger.logWarning("Response code: " + responseCode);
                    Logger.logWarning("Response body: " + response.body().string());
                }
                Logger.logDebug("Request finished in " + (System.currentTimeMillis() - startTime) + " ms");
            }
        });
    }
}
