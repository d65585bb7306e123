/*
 * Reports a conversion event for an offer: send reads the app and user ids from the VeldaVexSdk
 * singleton, packs them with the offer id and event name into a ConversionEvent and starts an
 * EventTask. The task posts them as a multipart form on a background thread and turns the JSON
 * reply, or any failure, into an EventResult. onPostExecute hands that result to EventCallback on
 * the main thread. An EventResult carries either a description or an error, and the error field
 * decides which callback runs.
 */
package com.veldavex.sdk.network.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.veldavex.sdk.VeldaVexSdk;
import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.exception.ErrorType;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.ConversionEvent;
import com.veldavex.sdk.model.type.PlacementType;
import com.veldavex.sdk.net.MultipartRequest;
import com.veldavex.sdk.api.url.UrlBuilder;
import com.veldavex.sdk.sdk.ErrorLogManager;
import com.veldavex.sdk.util.Logger;

import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventSender extends ApiTask {
    /**
     * Returns the running task so the caller can hold or cancel it; it is not stored in the
     * inherited task field.
     */
    public EventTask send(long offerId, String eventName, EventSender.EventCallback callback) {
        VeldaVexSdk veldaVexSdk = VeldaVexSdk.getInstance();
        String appId = veldaVexSdk.getAppId();
        String userId = veldaVexSdk.getUserId();
        EventTask task = new EventTask(callback);
        task.execute(new ConversionEvent(offerId, appId, userId, eventName));
        return task;

    }

    public class EventTask extends AsyncTask<ConversionEvent, String, EventTask.EventResult> {
        private EventCallback callback;
        private String logUrl;
        private String responseBody;
        private String offerId;

        public EventTask(EventCallback callback) {
            this.callback = callback;
        }

        @Override
        protected EventResult doInBackground(ConversionEvent... conversionEvents) {
            try {
                ConversionEvent conversionEvent = conversionEvents[0];

                // logUrl and offerId are kept on the task so the JSON failure branch can report
                // them to the error log.
                this.logUrl = UrlBuilder.buildLogEventUrl();
                this.offerId = String.valueOf(conversionEvent.getOfferId());

                MultipartRequest http = new MultipartRequest(this.logUrl, "UTF-8");
                http.addHeaderField("User-Agent", "ExampleAndroidSdk");

                http.addFormField("offer_id", Long.toString(conversionEvent.getOfferId()));
                http.addFormField("app_id", conversionEvent.getAppId());
                http.addFormField("pub_id", conversionEvent.getPubId());
                http.addFormField("pub_user_id", conversionEvent.getPubUserId());
                http.addFormField("event_name", conversionEvent.getEventName());

                // The text from getBody is appended after the form fields are added, so the logged
                // string shows the URL followed by what MultipartRequest reports for those fields.
                this.logUrl += http.getBody();

                List<String> response = http.finish();

                // Only the first element of the response list is read; a null list skips parsing
                // and counts as success with an empty description, and an empty list fails in
                // get(0) and ends in the generic 1000 error.
                if (response != null && response.size() >= 0) {
                    this.responseBody = response.get(0);

                    JSONObject responseObject = new JSONObject(response.get(0));

                    String errorDesc = responseObject.optString("error_desc");

                    // A non-empty error_desc is still reported through onSuccessful as the
                    // description; for example a reply of {"error_desc":"done"} gives
                    // onSuccessful("done"), while {} gives onSuccessful("").
                    if (!TextUtils.isEmpty(errorDesc)) {
                        return new EventResult(errorDesc);
                    }
                }
                return new EventResult("");
            } catch (UnknownHostException e) {
                return new EventResult(ErrorFactory.buildError(1005,
                        "Connection failed. Please check your internet connection.",
                        ErrorType.ERROR));
            } catch (java.net.SocketTimeoutException e) {
                return new EventResult(ErrorFactory.buildError(1006,
                        "Connection closed due to timeout. Please check your internet connection.",
                        ErrorType.ERROR));
            } catch (JSONException e) {
                // Parse failures are the only ones logged remotely, under the rewarded video
                // placement, with the URL text, raw body and offer id.
                ErrorLogManager.getInstance().sendErrorLogRequest(PlacementType.REWARDED_VIDEO,
                        this.logUrl, this.responseBody, this.offerId);
                return new EventResult(ErrorFactory.buildError(1007,
                        "The request did not succeed, unable to parse the response"
                        , ErrorType.ERROR));
            } catch (Exception e) {
                Logger.debug(e.getMessage());
                return new EventResult(ErrorFactory.buildError(1000,
                        "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly."
                        , ErrorType.ERROR));
            }
        }

        @Override
        protected void onPostExecute(EventResult result) {
            // Runs on the main thread; a null error means success, so a result built from a
            // description always goes to onSuccessful.
            if (result.getError() == null) {
                callback.onSuccessful(result.getResponseDescription());
            } else {
                callback.onError(result.getError());
            }
        }

        class EventResult {
            private OTException error;
            private String responseDescription;

            public EventResult(String responseDescription) {
                this.responseDescription = responseDescription;
            }

            public EventResult(OTException error) {
                this.error = error;
            }

            public OTException getError() {
                return error;
            }

            public String getResponseDescription() {
                return responseDescription;
            }
        }
    }

    public interface EventCallback {
        void onSuccessful(String description);

        void onError(OTException e);
    }
}
