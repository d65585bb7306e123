/*
 * Runs an initialization request for an app and placement: initTool builds the URL and starts an
 * InitTask, whose background step performs a GET and has OfferParser turn the body into a status
 * string. Network, parse and other failures are mapped to OTException codes inside an InitResult.
 * onPostExecute then passes either the status or the error to InitCallback on the main thread.
 */
package com.veldavex.sdk.network.task;

import android.os.AsyncTask;

import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.exception.ErrorType;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.type.PlacementType;
import com.veldavex.sdk.parser.OfferParser;
import com.veldavex.sdk.api.url.UrlBuilder;
import com.veldavex.sdk.sdk.ErrorLogManager;
import com.veldavex.sdk.util.Logger;

import java.net.UnknownHostException;

import org.json.JSONException;

/**
 * Initializes the tool for an app and placement and reports the parsed status string.
 */
public class InitToolLoader extends ApiTask {
    /**
     * The URL builder receives the secret key, then the app id, then the placement's value; if
     * this throws OTException, no task has been started.
     */
    public InitTask initTool(String appId, String secretKey, PlacementType placementType, InitCallback callback) throws OTException {
        String initUrl = UrlBuilder.buildInitToolUrl(secretKey, appId, placementType.getValue());
        InitTask task = new InitTask(callback);
        task.execute(initUrl);
        return task;
    }

    public class InitTask extends AsyncTask<String, String, InitTask.InitResult> {
        private String requestUrl;
        private String responseBody;
        private InitCallback callback;

        InitTask(InitCallback callback) {
            this.callback = callback;
        }

        @Override
        protected InitResult doInBackground(String... params) {
            try {
                // requestUrl and responseBody are kept on the task so the JSON failure branch can
                // send them to the error log.
                requestUrl = params[0];
                String body = callGetRequestURL(requestUrl);
                responseBody = body;
                OfferParser offerParser = new OfferParser();
                String status = offerParser.parseInitialization(body);
                return new InitResult(status);
            } catch (UnknownHostException e) {
                return new InitResult(ErrorFactory.buildError(1005,
                        "Connection failed. Please check your internet connection.",
                        ErrorType.ERROR));
            } catch (java.net.SocketTimeoutException e) {
                return new InitResult(ErrorFactory.buildError(1006,
                        "Connection closed due to timeout. Please check your internet connection.",
                        ErrorType.ERROR));
            } catch (JSONException e) {
                // Parse failures are logged under the surveys placement whatever placement
                // initTool was given, and the caller sees a no-offers message with code 1007.
                ErrorLogManager.getInstance().sendErrorLogRequest(PlacementType.SURVEYS, requestUrl, responseBody);
                return new InitResult(ErrorFactory.buildError(1007,
                        "Sorry, there are no offers for your location at the moment, try again later"
                        , ErrorType.ERROR));
            } catch (OTException e) {
                // An OTException thrown in the try block is passed through unchanged, keeping its
                // own code and message.
                return new InitResult(e);
            } catch (Exception e) {
                Logger.debug(e.getMessage());
                return new InitResult(ErrorFactory.buildError(1000,
                        "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly."
                        , ErrorType.ERROR));
            }
        }

        @Override
        protected void onPostExecute(InitResult result) {
            // A null error selects onSuccessful, so a parser that returns a null status still
            // reports success with null.
            if (result.getError() == null) {
                callback.onSuccessful(result.getStatus());
            } else {
                callback.onError(result.getError());
            }
        }

        /**
         * Holds either a status or an error; whichever constructor runs leaves the other field
         * null.
         */
        class InitResult {
            private String status;
            private OTException error;

            public InitResult(String status) {
                this.status = status;
            }

            public String getStatus() {
                return status;
            }

            public InitResult(OTException error) {
                this.error = error;
            }

            public OTException getError() {
                return error;
            }
        }
    }

    public interface InitCallback {
        void onSuccessful(String status);

        void onError(OTException e);
    }
}
