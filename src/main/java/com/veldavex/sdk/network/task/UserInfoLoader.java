/*
 * Fetches a user's transaction history and currency name from the user-info endpoint and passes
 * them to a listener. loadUserInfo first calls the inherited cancelAsyncTask and then stores the
 * wall type. It builds the URL from app id, security key and user id, and keeps the new
 * FetchUserInfoTask in the inherited task field before executing it. doInBackground does the GET
 * and parses with ResultsParser, and onPostExecute picks the callback from whether the
 * UserInfoResult holds an error. Unlike the other loaders, nothing is returned, so the running
 * task is reachable only through that field.
 */
package com.veldavex.sdk.network.task;

import android.os.AsyncTask;

import com.veldavex.sdk.api.url.UrlBuilder;
import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.exception.ErrorType;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.OfferTransaction;
import com.veldavex.sdk.model.type.PlacementType;
import com.veldavex.sdk.parser.ResultsParser;
import com.veldavex.sdk.sdk.ErrorLogManager;
import com.veldavex.sdk.util.Logger;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;

public class UserInfoLoader extends ApiTask {
	private PlacementType wallType;

	public void loadUserInfo(UserInfoListener listener, String userId, String appId,
							 String secKey, PlacementType wallType) throws OTException {
		// Called before task is reassigned, so anything it does to that field concerns the
		// previous call's task, not the one created below.
		cancelAsyncTask();
		// Set before execute because the background step reads it when logging a parse failure.
		this.wallType = wallType;
		String url = UrlBuilder.buildUserInfoUrl(appId, secKey, userId);
		task = new FetchUserInfoTask(listener);
		((FetchUserInfoTask) task).execute(url);
	}

	public interface UserInfoListener {
		void onSuccessful(String currencyName, ArrayList<OfferTransaction> results);
		void onError(OTException error);
	}

	public class FetchUserInfoTask extends AsyncTask<String, String, FetchUserInfoTask.UserInfoResult> {

		private UserInfoListener listener;
		private String requestUrl;
		private String response;

		public class UserInfoResult {
			private String currencyName;
			private ArrayList<OfferTransaction> results;
			private OTException error;

			public UserInfoResult(String currencyName, ArrayList<OfferTransaction> results) {
				this.currencyName = currencyName;
				this.results = results;
			}

			public UserInfoResult(OTException error) {
				this.error = error;
			}

			public OTException getError() {
				return error;
			}

			public ArrayList<OfferTransaction> getResults() {
				return results;
			}

			public String getCurrencyName() {
				return currencyName;
			}
		}

		public FetchUserInfoTask(UserInfoListener listener) {
			this.listener = listener;
		}

		@Override
		protected UserInfoResult doInBackground(String... params) {
			UserInfoResult result;
			try {
				requestUrl = params[0];
				response = ApiTask.callGetRequestURL(requestUrl);
				ResultsParser parser = new ResultsParser();
				// Currency name is parsed before the transaction list; a JSONException from either
				// gives error 1007 and an error-log report tagged with the stored wall type.
				String currencyName = parser.parseCurrencyName(response);
				ArrayList<OfferTransaction> offerTransactions = parser.parseResults(response);
				result = new UserInfoResult(currencyName, offerTransactions);
			} catch (UnknownHostException e) {
				result = new UserInfoResult(
						ErrorFactory.buildError(
								1005,
								"Connection failed. Please check your internet connection.",
								ErrorType.ERROR
						)
				);
			} catch (SocketTimeoutException e) {
				result = new UserInfoResult(
						ErrorFactory.buildError(
								1006,
								"Connection closed due to timeout." +
										" Please check your internet connection.",
								ErrorType.ERROR
						)
				);
			} catch (JSONException e) {
				ErrorLogManager.getInstance().sendErrorLogRequest(wallType, requestUrl, response);
				result = new UserInfoResult(
						ErrorFactory.buildError(
								1007,
								"The request did not succeed, unable to parse the response",
								ErrorType.ERROR
						)
				);
			} catch (Exception e) {
				// With no OTException handler in this task, an OTException raised by the request
				// or parser lands in this catch and is reported as error 1000.
				Logger.d(e.getMessage());
				result = new UserInfoResult(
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
		protected void onPostExecute(UserInfoResult result) {
			// A null error marks the success constructor, so the currency name and transaction
			// list are both set.
			if (result.getError() == null) {
				listener.onSuccessful(result.getCurrencyName(), result.getResults());
			} else {
				listener.onError(result.getError());
			}
		}

	}

}
