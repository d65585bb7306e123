/*
 * Submits survey answers for a wall code and returns the server's parsed SurveyResponse to a
 * listener. send stores the wall code and starts a SendSurveysTask with the answer list. That
 * task's doInBackground serialises the answers into a JSON object with serializeAnswers and posts
 * it as the "data" form field of a multipart request. It then parses the first response line with
 * SurveyParser. Failures become OTException results, and parse failures are also sent to the error
 * log with the request body, the raw response and the wall code.
 */
package com.veldavex.sdk.network.task;

import android.os.AsyncTask;

import com.veldavex.sdk.api.url.UrlBuilder;
import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.exception.ErrorType;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.SurveyAnswer;
import com.veldavex.sdk.model.SurveyResponse;
import com.veldavex.sdk.model.type.AnswerType;
import com.veldavex.sdk.model.type.PlacementType;
import com.veldavex.sdk.net.MultipartRequest;
import com.veldavex.sdk.parser.SurveyParser;
import com.veldavex.sdk.sdk.ErrorLogManager;
import com.veldavex.sdk.util.Logger;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveySender extends ApiTask {
	/**
	 * Read by the background task when it runs, for both the URL and the error log, so it must
	 * stay unchanged until the task has used it.
	 */
	public String wallCode;

	public SendSurveysTask send(List<SurveyAnswer> answers, String wallCode, SurveyListener listener) {
		this.wallCode = wallCode;
		SendSurveysTask task = new SendSurveysTask(listener);
		task.execute(answers);
		return task;
	}

	public interface SurveyListener {
		void onSuccessful(SurveyResponse questionnaire);
		void onError(OTException error);
	}

	// Builds a JSON object that maps each question id to an array of its answers.
	private String serializeAnswers(List<SurveyAnswer> answers) {
		// An empty list gives "{}"; otherwise the closing brace is added after the last item.
		String result = answers.isEmpty() ? "{}" : "{";
		// Example: answer "a" to question q1 followed by a MULTI_PUNCH answer of x and y to q2
		// gives {"q1":["a"], "q2":["x","y"]}; every value is an array, even for a single answer.
		for (int i = 0; i < answers.size(); i++) {
			SurveyAnswer currentAnswer = answers.get(i);
			// Only MULTI_PUNCH answers use the answer list; every other type uses the single
			// getAnswer value, still wrapped in a one-element array.
			if (currentAnswer.getAnswerType() == AnswerType.MULTI_PUNCH) {
				String answer = "";
				for (int j = 0; j < currentAnswer.getAnswers().size(); j++) {
					// JSONObject.quote adds the surrounding double quotes and escapes quotes,
					// backslashes and control characters, so answer text cannot break the JSON
					// structure.
					String ans = JSONObject.quote(currentAnswer.getAnswers().get(j));
					if (j + 1 != currentAnswer.getAnswers().size())
						ans += ",";
					answer += ans;
				}
				result += JSONObject.quote(currentAnswer.getQuestionId()) + ":[" + answer + "]";
			} else {
				result += JSONObject.quote(currentAnswer.getQuestionId()) + ":[" + JSONObject.quote(currentAnswer.getAnswer()) + "]";
			}
			if (i + 1 != answers.size()) {
				result += ", ";
			} else {
				result += "}";
			}
		}
		return result;
	}


	public class SendSurveysTask extends AsyncTask<List<SurveyAnswer>, String, SendSurveysTask.SurveyResult> {

		private SurveyListener listener;
		private String response;
		private String requestUrl;

		class SurveyResult {
			private SurveyResponse questionnaire;
			private OTException error;

			public SurveyResult(SurveyResponse questionnaire) {
				this.questionnaire = questionnaire;
			}

			public SurveyResponse getQuestionnaire() {
				return questionnaire;
			}

			public SurveyResult(OTException error) {
				this.error = error;
			}

			public OTException getError() {
				return error;
			}
		}

		public SendSurveysTask(SurveyListener listener) {
			this.listener = listener;
		}

		@Override
		protected SurveyResult doInBackground(List<SurveyAnswer>... params) {
			SurveyResult result;
			try {
				List<SurveyAnswer> answers = params[0];
				String serializedAnswers = serializeAnswers(answers);
				String url = UrlBuilder.buildSendSurveysUrl(wallCode);
				// requestUrl is first set from the raw serialised answers so the error log has a
				// value if building the request fails, then replaced with the encoded form body
				// once it exists.
				requestUrl = url + serializedAnswers;
				MultipartRequest multipartRequest = new MultipartRequest(url, "UTF-8");
				multipartRequest.addFormField("data", serializedAnswers);
				requestUrl = url + multipartRequest.getBody();
				List<String> listResult = multipartRequest.finish();
				if (listResult == null || listResult.isEmpty())
					throw new Exception();
				// Stored before parsing so a JSONException from parseSurvey can log the exact text
				// that failed.
				response = listResult.get(0);
				SurveyParser surveyParser = new SurveyParser();
				SurveyResponse surveyResponse = surveyParser.parseSurvey(listResult.get(0));
				result = new SurveyResult(surveyResponse);
			} catch (UnknownHostException e) {
				result = new SurveyResult(
						ErrorFactory.buildError(
								1005,
								"Connection failed. Please check your internet connection.",
								ErrorType.ERROR
						)
				);
			} catch (SocketTimeoutException e) {
				result = new SurveyResult(
						ErrorFactory.buildError(
								1006,
								"Connection closed due to timeout." +
										" Please check your internet connection.",
								ErrorType.ERROR
						)
				);
			} catch (JSONException e) {
				// Unlike the other tasks, the wall code is passed along so the log entry
				// identifies which survey wall produced the bad response.
				ErrorLogManager.getInstance().sendErrorLogRequest(PlacementType.SURVEYS,
						requestUrl, response, wallCode);
				result = new SurveyResult(
						ErrorFactory.buildError(
								1007,
								"The request did not succeed, unable to parse the response",
								ErrorType.ERROR
						)
				);
			} catch (Exception e) {
				Logger.d(e.getMessage());
				// The exception's own message is used when present; the bare Exception thrown for
				// an empty reply has none, so it gets the default text with code 1010.
				String errorMessage = e.getMessage();
				if (errorMessage == null )
					errorMessage = "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.";
				result = new SurveyResult(
						ErrorFactory.buildError(
								1010,
								errorMessage,
								ErrorType.ERROR
						)
				);
			}
			return result;
		}

		@Override
		protected void onPostExecute(SurveyResult result) {
			if (result.getError() == null) {
				listener.onSuccessful(result.getQuestionnaire());
			} else {
				listener.onError(result.getError());
			}
		}
	}
}
