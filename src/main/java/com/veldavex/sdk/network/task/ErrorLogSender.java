/*
 * Uploads a request/response pair with an offer id as a multipart form to the error-log endpoint
 * for a wall type, and reports whether it was accepted. send copies its arguments into fields of
 * the outer object and starts a SendErrorLogTask. That task's doInBackground reads those fields,
 * posts them and parses a status string from the first response line. Network, parse and other
 * failures become OTException results with codes 1005, 1006, 1007 and 1010. The task reads the
 * fields only when it runs, so they must not change between send and the start of the background
 * work.
 */
package com.veldavex.sdk.network.task;

import android.os.AsyncTask;
import android.util.Log;

import com.veldavex.sdk.api.url.UrlBuilder;
import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.exception.ErrorType;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.type.PlacementType;
import com.veldavex.sdk.net.MultipartRequest;
import com.veldavex.sdk.parser.JsonHelper;
import com.veldavex.sdk.util.Logger;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;

public class ErrorLogSender extends ApiTask {
	public String offerId;
	public String request;
	public String response;
	private PlacementType wallType;

	public SendErrorLogTask send(PlacementType wallType, String request, String response, String offerId, ErrorLogListener listener) {
		this.offerId = offerId;
		this.request = request;
		this.response = response;
		this.wallType = wallType;
		SendErrorLogTask task = new SendErrorLogTask(listener);
		// execute takes no parameters here; everything the task needs comes from the fields set
		// just above.
		task.execute();
		return task;
	}



	public interface ErrorLogListener {
		void onSuccessful();
		void onError(OTException error);
	}

	public class SendErrorLogTask extends AsyncTask<Void, String, SendErrorLogTask.ErrorLogResult> {

		private ErrorLogListener listener;

		public SendErrorLogTask(ErrorLogListener listener) {
			this.listener = listener;
		}

		@Override
		protected ErrorLogResult doInBackground(Void... params) {
			ErrorLogResult result;
			try {
				String url = UrlBuilder.buildSendErrorLogUrl(wallType);
				MultipartRequest multipartRequest = new MultipartRequest(url, "UTF-8");
				multipartRequest.addFormField("request", request);
				multipartRequest.addFormField("response", response);
				multipartRequest.addFormField("offer_id", offerId);
				Log.d("1111", " request = " + request);
				Log.d("1111", " response = " + response);

				// finish sends the form and yields the response lines; only the first line is
				// parsed.
				List<String> listResult = multipartRequest.finish();
				// A null or empty reply throws a message-less Exception, which the generic handler
				// below reports as error 1010 with the default text.
				if (listResult == null || listResult.isEmpty())
					throw new Exception();
				JsonHelper jsonHelper = new JsonHelper();
				// Any parsed status, including one other than "success", is stored without an
				// error here; acceptance is judged only in onPostExecute.
				String status = jsonHelper.parseStringValue(listResult.get(0), "status");
				result = new ErrorLogResult(status);
			} catch (UnknownHostException e) {
				result = new ErrorLogResult(
						ErrorFactory.buildError(
								1005,
								"Connection failed. Please check your internet connection.",
								ErrorType.ERROR
						)
				);
			} catch (SocketTimeoutException e) {
				result = new ErrorLogResult(
						ErrorFactory.buildError(
								1006,
								"Connection closed due to timeout." +
										" Please check your internet connection.",
								ErrorType.ERROR
						)
				);
			} catch (JSONException e) {

				result = new ErrorLogResult(
						ErrorFactory.buildError(
								1007,
								"The request did not succeed, unable to parse the response",
								ErrorType.ERROR
						)
				);
			} catch (Exception e) {
				Logger.d(e.getMessage());
				String errorMessage = e.getMessage();
				// Unlike the other handlers, this one forwards the exception's own message when
				// there is one, falling back to the fixed text when it is null.
				if (errorMessage == null )
					errorMessage = "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.";
				result = new ErrorLogResult(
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
		protected void onPostExecute(ErrorLogResult result) {
			if (result.getError() == null) {
				// A parsed status other than "success" is reported as an error.
				if ("success".equals(result.getStatus()))
					listener.onSuccessful();
				else
					listener.onError(ErrorFactory.buildError(1010, "The error log was not accepted", ErrorType.ERROR));
			} else {
				listener.onError(result.getError());
			}
		}

		/**
		 * Carries either the parsed status or an error; onPostExecute checks the error field
		 * first, so a status is looked at only when it is null.
		 */
		class ErrorLogResult {
			private String status;
			private OTException error;

			public ErrorLogResult(String status) {
				this.status = status;
			}

			public String getStatus() {
				return status;
			}

			public ErrorLogResult(OTException error) {
				this.error = error;
			}

			public OTException getError() {
				return error;
			}
		}

	}
}
