/*
 * Fires impression requests: sendImpression builds the impression URL for an offer and placement
 * and runs an ImpressionTask, which performs a GET and reports the raw body or the string "error"
 * to an ImpressionCallback. sendImpressions wraps it with an empty callback, so its results are
 * discarded. The placement reaches each task through the shared errorSource field, which the task
 * copies when it is constructed.
 */
package com.veldavex.sdk.network.task;

import android.os.AsyncTask;
import android.util.Log;

import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.type.PlacementType;
import com.veldavex.sdk.api.url.UrlBuilder;
import com.veldavex.sdk.sdk.ErrorLogManager;
import com.veldavex.sdk.util.Logger;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

public class ImpressionSender {
    /**
     * Written by each send call and copied by ImpressionTask's field initializer, so it has to be
     * set before the task is created.
     */
    private PlacementType errorSource;

    public ImpressionSender() {
    }

    /**
     * An OTException from building the URL is only printed; no task runs in that case.
     */
    public void sendImpressions(String offerId, PlacementType placementType) {
        errorSource = placementType;
        try {
            this.sendImpression(new ImpressionSender.ImpressionCallback() {
                public void onSuccessful(String responseDescription) {

                }

                public void onError(String error) {

                }
            }, offerId, placementType);
        } catch (OTException e) {
            e.printStackTrace();
        }

    }

    public ImpressionSender.ImpressionTask sendImpression(ImpressionSender.ImpressionCallback callback, String offerId, PlacementType placementType) throws OTException {
        String impressionUrl = UrlBuilder.buildImpressionUrl(offerId, placementType);
        // Each task keeps the placement of its own call, so a failure is logged under it.
        errorSource = placementType;
        ImpressionSender.ImpressionTask task = new ImpressionSender.ImpressionTask(callback);
        task.execute(impressionUrl);
        return task;
    }

    class ImpressionTask extends AsyncTask<String, String, String> {
        private ImpressionSender.ImpressionCallback callback;
        /**
         * Copied at construction, so a later send that rewrites the outer field does not change
         * this task's placement.
         */
        private PlacementType errorSource = ImpressionSender.this.errorSource;
        private String requestUrl;
        private String responseBody;

        ImpressionTask(ImpressionSender.ImpressionCallback callback) {
            this.callback = callback;
        }

        /**
         * Every failure collapses to the literal "error"; only a JSONException also sends an error
         * log under the copied placement.
         */
        protected String doInBackground(String... params) {
            try {
                this.requestUrl = params[0];
                String responseJson = ApiTask.callGetRequestURL(this.requestUrl);
                this.responseBody = responseJson;
                Log.v("responseJson", "responseJson: " + responseJson);

                return responseJson;
            } catch (UnknownHostException e) {
                return "error";
            } catch (SocketTimeoutException e) {
                return "error";
            } catch (JSONException e) {
                ErrorLogManager.getInstance().sendErrorLogRequest(errorSource, this.requestUrl, this.responseBody);
                return "error";
            } catch (OTException e) {
                return "error";
            } catch (Exception e) {
                Logger.debug(e.getMessage());
                return "error";
            }
        }

        protected void onPostExecute(String status) {
            // The body is compared with "error", so a server reply that is exactly that string is
            // also reported through onError.
            if (!status.equals("error")) {
                this.callback.onSuccessful(status);
            } else {
                this.callback.onError(status);
            }

        }
    }

    public interface ImpressionCallback {
        void onSuccessful(String response);

        void onError(String error);
    }
}
