/*
 * Loads the survey questionnaire: loadSurvey builds a URL that takes no arguments and starts a
 * QuestionnaireTask, which performs a GET on a background thread and has SurveyParser turn the
 * body into a SurveyResponse. Network, parse and other failures become OTException codes inside a
 * QuestionnaireResult. onPostExecute passes the questionnaire or the error to
 * QuestionnaireCallback on the main thread.
 */
package com.veldavex.sdk.network.task;

import android.os.AsyncTask;

import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.exception.ErrorType;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.SurveyResponse;
import com.veldavex.sdk.model.type.PlacementType;
import com.veldavex.sdk.parser.SurveyParser;
import com.veldavex.sdk.api.url.UrlBuilder;
import com.veldavex.sdk.sdk.ErrorLogManager;
import com.veldavex.sdk.util.Logger;

import java.net.UnknownHostException;

import org.json.JSONException;

public class SurveyLoader extends ApiTask {
    /**
     * Throws OTException only from building the URL, in which case no task has started; otherwise
     * the running task is returned and not kept in the inherited task field.
     */
    public QuestionnaireTask loadSurvey(SurveyLoader.QuestionnaireCallback callback)
            throws OTException {
        String surveyUrl = UrlBuilder.buildGetSurveyUrl();
        QuestionnaireTask task = new QuestionnaireTask(callback);
        task.execute(surveyUrl);
        return task;
    }

    public class QuestionnaireTask extends AsyncTask<String, String, QuestionnaireTask.QuestionnaireResult> {

        private SurveyLoader.QuestionnaireCallback callback;
        private String requestUrl;
        private String responseBody;

        QuestionnaireTask(SurveyLoader.QuestionnaireCallback callback) {
            this.callback = callback;
        }

        @Override
        protected QuestionnaireResult doInBackground(String... surveyUrl) {
            try {
                // requestUrl and responseBody stay on the task so a parse failure can send them to
                // the error log.
                requestUrl = surveyUrl[0];
                String body = callGetRequestURL(requestUrl);
                responseBody = body;

                SurveyParser surveyParser = new SurveyParser();

                SurveyResponse questionnaire = surveyParser.parseSurvey(body);

                return new QuestionnaireResult(questionnaire);
            } catch (UnknownHostException e) {
                return new QuestionnaireResult(ErrorFactory.buildError(1005,
                        "Connection failed. Please check your internet connection.",
                        ErrorType.ERROR));
            } catch (java.net.SocketTimeoutException e) {
                return new QuestionnaireResult(ErrorFactory.buildError(1006,
                        "Connection closed due to timeout. Please check your internet connection.",
                        ErrorType.ERROR));
            } catch (JSONException e) {
                // Parse failures are logged under the surveys placement without an offer id, and
                // the exception's message is what the caller sees with code 1007.
                ErrorLogManager.getInstance().sendErrorLogRequest(PlacementType.SURVEYS, requestUrl, responseBody);
                return new QuestionnaireResult(ErrorFactory.buildError(1007, e.getMessage(),
                        ErrorType.ERROR));
            } catch (OTException e) {
                // An OTException thrown during the request or parsing is passed through with its
                // own code.
                return new QuestionnaireResult(e);
            } catch (Exception e) {
                Logger.debug(e.getMessage());
               return new QuestionnaireResult(ErrorFactory.buildError(1000,
                        "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly."
                       , ErrorType.ERROR));
            }
        }

        @Override
        protected void onPostExecute(QuestionnaireResult result) {
            // A null error picks onSuccessful, so a null questionnaire from the parser is still
            // delivered as success.
            if (result.getError() == null) {
                callback.onSuccessful(result.getQuestionnaire());
            } else {
                callback.onError(result.getError());
            }
        }

        /**
         * Holds either a questionnaire or an error; the other field stays null.
         */
        class QuestionnaireResult {
            private SurveyResponse questionnaire;
            private OTException error;

            public QuestionnaireResult(SurveyResponse questionnaire) {
                this.questionnaire = questionnaire;
            }

            public SurveyResponse getQuestionnaire() {
                return questionnaire;
            }

            public QuestionnaireResult(OTException error) {
                this.error = error;
            }

            public OTException getError() {
                return error;
            }
        }
    }

    public interface QuestionnaireCallback {
        void onSuccessful(SurveyResponse questionnaire);

        void onError(OTException e);
    }
}
