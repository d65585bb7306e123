/*
 * Fetches one survey offer by id: loadSurvey records the id on the loader, builds the survey URL
 * and starts a SurveyTask. The task performs a GET on a background thread and has SurveyParser
 * turn the body into a SurveyOffer holding a redirect URL and a question list. Failures become
 * OTException codes inside a SurveyResult, which onPostExecute hands to SurveyCallback on the main
 * thread. The task reads the loader's offerId field when logging, so that field is state shared
 * between the two.
 */
package com.veldavex.sdk.network.task;

import android.os.AsyncTask;

import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.exception.ErrorType;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.SurveyQuestion;
import com.veldavex.sdk.model.type.PlacementType;
import com.veldavex.sdk.parser.SurveyParser;
import com.veldavex.sdk.api.url.UrlBuilder;
import com.veldavex.sdk.sdk.ErrorLogManager;
import com.veldavex.sdk.util.Logger;

import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Loads one survey by its offer id on a background thread and reports the parsed offer or an error
 * through SurveyCallback on the main thread.
 */
public class RedirectSurveyLoader extends ApiTask {
    /**
     * Read by a task only when its parse fails, so it holds the id from the latest loadSurvey call
     * on this loader, and that id is the one logged even for an earlier task still running.
     */
    private String offerId;

    /**
     * Stores the offer id before building the request URL so a JSON parse failure can report
     * both the built request URL and the offer id the caller passed in.
     */
    public SurveyTask loadSurvey(SurveyCallback callback, final String offerId)
            throws OTException {
        this.offerId = offerId;
        String url = UrlBuilder.buildGetSurveyUrl(offerId);
        SurveyTask task = new SurveyTask(callback);
        task.execute(url);
        return task;
    }

    public class SurveyTask extends AsyncTask<String, String, SurveyTask.SurveyResult> {

        private RedirectSurveyLoader.SurveyCallback callback;
        private String requestUrl;
        private String responseBody;

        SurveyTask(RedirectSurveyLoader.SurveyCallback callback) {
            this.callback = callback;
        }

        @Override
        protected SurveyResult doInBackground(String... params) {
            try {
                // requestUrl and responseBody are kept on the task for the error log in the JSON
                // branch.
                requestUrl = params[0];
                String body = callGetRequestURL(requestUrl);
                responseBody = body;

                SurveyParser surveyParser = new SurveyParser();

                SurveyOffer surveyOffer = surveyParser.parseOfferSurvey(body);

                return new SurveyResult(surveyOffer);
            } catch (UnknownHostException e) {
                return new SurveyResult(ErrorFactory.buildError(1005,
                        "Connection failed. Please check your internet connection.",
                        ErrorType.ERROR));
            } catch (java.net.SocketTimeoutException e) {
                return new SurveyResult(ErrorFactory.buildError(1006,
                        "Connection closed due to timeout. Please check your internet connection.",
                        ErrorType.ERROR));
            } catch (JSONException e) {
                // Only parse failures are sent to the error log, with the request URL, raw body
                // and the caller's offer id.
                ErrorLogManager.getInstance().sendErrorLogRequest(PlacementType.SURVEYS, requestUrl, responseBody,
                        RedirectSurveyLoader.this.offerId);
                // Here the parser's own exception message becomes the caller-facing text with code
                // 1007, unlike the fixed messages of the network branches.
                return new SurveyResult(ErrorFactory.buildError(1007, e.getMessage(), ErrorType.ERROR));
            } catch (OTException e) {
                // An OTException thrown in the try block keeps its own code and message.
                return new SurveyResult(e);
            } catch (Exception e) {
                Logger.debug(e.getMessage());
                return new SurveyResult(ErrorFactory.buildError(1000,
                        "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly."
                        , ErrorType.ERROR));
            }
        }

        @Override
        protected void onPostExecute(SurveyResult result) {
            // Runs on the main thread; a null error means success, even when the parser returned a
            // null offer.
            if (result.getError() == null) {
                callback.onSuccessful(result.getSurveyOffer());
            } else {
                callback.onError(result.getError());
            }
        }

        /**
         * Holds either an offer or an error; whichever constructor runs leaves the other field
         * null.
         */
        class SurveyResult {
            private SurveyOffer surveyOffer;
            private OTException error;

            public SurveyOffer getSurveyOffer() {
                return surveyOffer;
            }

            public SurveyResult(SurveyOffer surveyOffer) {
                this.surveyOffer = surveyOffer;
            }

            public SurveyResult(OTException error) {
                this.error = error;
            }

            public OTException getError() {
                return error;
            }
        }
    }

    public interface SurveyCallback {
        void onSuccessful(SurveyOffer surveyOffer);

        void onError(OTException e);
    }

    /**
     * Plain holder filled through its setters; getQuestionsList returns the stored list itself, so
     * a caller's changes to it are seen by every holder of this object.
     */
    public static class SurveyOffer {
        private String redirectUrl;
        private ArrayList<SurveyQuestion> questionsList;

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public void setRedirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
        }

        public ArrayList<SurveyQuestion> getQuestionsList() {
            return questionsList;
        }

        public void setQuestionsList(ArrayList<SurveyQuestion> questionsList) {
            this.questionsList = questionsList;
        }
    }
}
