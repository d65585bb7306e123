/*
 * Fetches a placement's ad-credit figures in the background and hands them to a listener on the UI
 * thread. getAdCredits records the wall type, builds the URL for it and starts a
 * FetchAdCreditsTask. That task's doInBackground performs the GET, parses two doubles and wraps
 * either them or an OTException in a CreditsResult. onPostExecute then picks the listener callback
 * by whether that result carries an error. The wall type is kept in the outer object so the
 * background step can attach it to a parse-failure log.
 */
package com.veldavex.sdk.network.task;

import android.os.AsyncTask;

import com.veldavex.sdk.api.url.UrlBuilder;
import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.exception.ErrorType;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.type.PlacementType;
import com.veldavex.sdk.parser.OfferParser;
import com.veldavex.sdk.sdk.ErrorLogManager;
import com.veldavex.sdk.util.Logger;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;

public class AdCreditsTask extends ApiTask {
	private PlacementType wallType;

	public FetchAdCreditsTask getAdCredits(AdCreditsListener listener, PlacementType wallType) throws OTException {
		// Stored before execute so the background JSONException handler can read it; each call
		// overwrites it, so a task still running sees the value from the latest call.
		this.wallType = wallType;
		final String url = UrlBuilder.buildAdCreditsUrl(wallType);
		final FetchAdCreditsTask task = new FetchAdCreditsTask(listener);
		task.execute(url);
		return task;
	}

	public interface AdCreditsListener {
		void onSuccessful(double credits, double total_credits);
		void onError(OTException error);
	}

	public class FetchAdCreditsTask extends AsyncTask<String, String, FetchAdCreditsTask.CreditsResult> {

		private AdCreditsListener listener;

		private String requestUrl;
		private String response;

		/**
		 * Holds either the two credit values or an error; a null error is what marks success in
		 * onPostExecute.
		 */
		class CreditsResult {
			private double credits;
			private double totalCredits;
			private OTException error;

			public CreditsResult(double credits, double totalCredits) {
				this.credits = credits;
				this.totalCredits = totalCredits;
			}

			public CreditsResult(OTException error) {
				this.error = error;
			}

			public double getCredits() {
				return credits;
			}

			public double getTotalCredits() {
				return totalCredits;
			}

			public OTException getError() {
				return error;
			}
		}

		FetchAdCreditsTask(AdCreditsListener listener) {
			this.listener = listener;
		}

		@Override
		protected CreditsResult doInBackground(String... params) {
			CreditsResult result;
			try {
				// requestUrl and response are kept as fields so the JSONException handler can send
				// the exact URL and raw body to the error log; response stays null if the GET
				// itself threw.
				requestUrl = params[0];
				response = ApiTask.callGetRequestURL(requestUrl);
				OfferParser parser = new OfferParser();
				ArrayList<Double> credits = parser.parseAdCredits(response);
				// The parser's list is read by position, index 0 as credits and index 1 as total
				// credits; a list with fewer than two entries throws IndexOutOfBoundsException,
				// which falls to the generic handler and becomes error 1000.
				result = new CreditsResult(credits.get(0), credits.get(1));
			} catch (UnknownHostException e) {
				result = new CreditsResult(
						ErrorFactory.buildError(
								1005,
								"Connection failed. Please check your internet connection.",
								ErrorType.ERROR
						)
				);
			} catch (SocketTimeoutException e) {
				result = new CreditsResult(
						ErrorFactory.buildError(
								1006,
								"Connection closed due to timeout." +
										" Please check your internet connection.",
								ErrorType.ERROR
						)
				);
			} catch (JSONException e) {
				ErrorLogManager.getInstance().sendErrorLogRequest(wallType, requestUrl, response);
				result = new CreditsResult(
						ErrorFactory.buildError(
								1007,
								"Sorry,  data about credits not found",
								ErrorType.ERROR
						)
				);
			} catch (OTException e) {
				// Caught ahead of Exception so an OTException raised during the request or parsing
				// reaches the listener with its own code instead of becoming error 1000.
				result = new CreditsResult(e);
			}  catch (Exception e) {
				Logger.d(e.getMessage());
				result = new CreditsResult(
						ErrorFactory.buildError(
								1000,
								"Sorry, something went wrong. We've been notified about " +
										"this issue and we'll take a look at it shortly.",
								ErrorType.ERROR
						)
				);
			}
			return result;
		}

		@Override
		protected void onPostExecute(CreditsResult result) {
			if (result.getError() == null) {
				listener.onSuccessful(result.getCredits(), result.getTotalCredits());
			} else {
				listener.onError(result.getError());
			}
		}

	}

}
