/*
 * Loads the offer list, with the currency name and offer count, for either the incentivised offer
 * wall or the non-incentive wall, and passes them to a listener. Each load method records the wall
 * type, builds its URL, then starts and returns a FetchOffersTask. That task's doInBackground
 * performs the GET and parses all three values from one response. It wraps them, or an
 * OTException, in an OffersResult for onPostExecute. The recorded wall type is read only in the
 * parse-failure path, where it labels the error-log entry.
 */
package com.veldavex.sdk.network.task;

import android.os.AsyncTask;

import com.veldavex.sdk.api.url.UrlBuilder;
import com.veldavex.sdk.error.ErrorFactory;
import com.veldavex.sdk.exception.ErrorType;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.Offer;
import com.veldavex.sdk.model.type.PlacementType;
import com.veldavex.sdk.parser.OfferParser;
import com.veldavex.sdk.sdk.ErrorLogManager;
import com.veldavex.sdk.util.Logger;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;

public class OffersTask extends ApiTask {
	/**
	 * Set by whichever load method ran last and read by the inner task when parsing fails, so
	 * loads of both walls running at once share one value.
	 */
	private PlacementType wallType;

	public FetchOffersTask loadOffers(OffersListener listener) throws OTException {
		wallType = PlacementType.OFFER_WALL;
		final String url = UrlBuilder.buildOffersUrl(false);
		final FetchOffersTask task = new FetchOffersTask(listener);
		task.execute(url);
		return task;
	}

	/**
	 * Differs from loadOffers only in the stored wall type and the URL builder it calls; the fetch
	 * and parsing path is the same.
	 */
	public FetchOffersTask loadNonIncentOffers(OffersListener listener) throws OTException {
		wallType = PlacementType.NON_INCENT_WALL;
		final String url = UrlBuilder.buildNonIncentOffersUrl();
		final FetchOffersTask task = new FetchOffersTask(listener);
		task.execute(url);
		return task;
	}

	public interface OffersListener {
		void onSuccessful(String currencyName, int offersCount, ArrayList<Offer> offers);
		void onError(OTException error);
	}

	public class FetchOffersTask extends AsyncTask<String, String, FetchOffersTask.OffersResult> {

		private OffersListener listener;

		private String response;
		private String requestUrl;

		class OffersResult {
			private int offersCount;
			private String currencyName;
			private ArrayList<Offer> offers;
			private OTException error;

			public OffersResult(String currencyName, int offersCount, ArrayList<Offer> offers) {
				this.currencyName = currencyName;
				this.offersCount = offersCount;
				this.offers = offers;
			}

			public OffersResult(OTException error) {
				this.error = error;
			}

			public String getCurrencyName() {
				return currencyName;
			}

			public int getOffersCount() {
				return offersCount;
			}

			public OTException getError() {
				return error;
			}

			public ArrayList<Offer> getOffers() {
				return offers;
			}
		}

		FetchOffersTask(OffersListener listener) {
			this.listener = listener;
		}

		@Override
		protected OffersResult doInBackground(String... params) {
			OffersResult result;
			try {
				requestUrl = params[0];
				response = ApiTask.callGetRequestURL(requestUrl);
				OfferParser parser = new OfferParser();
				// Offers, currency name and count are parsed in that order from one response; the
				// first JSONException stops the rest and yields error 1007.
				ArrayList<Offer> offers = parser.parseOffers(response);
				String currencyName = parser.parseCurrencyName(response);
				int offersCount = parser.parseOffersCount(response);
				result = new OffersResult(currencyName, offersCount, offers);
			} catch (UnknownHostException e) {
				result = new OffersResult(
						ErrorFactory.buildError(
								1005,
								"Connection failed. Please check your internet connection.",
								ErrorType.ERROR
						)
				);
			} catch (SocketTimeoutException e) {
				result = new OffersResult(
						ErrorFactory.buildError(
								1006,
								"Connection closed due to timeout." +
										" Please check your internet connection.",
								ErrorType.ERROR
						)
				);
			} catch (JSONException e) {
				// Logs with the wall type of the most recent load call, plus this task's stored
				// URL and raw response, which is null if the GET failed first.
				ErrorLogManager.getInstance().sendErrorLogRequest(wallType, requestUrl, response);
				result = new OffersResult(
						ErrorFactory.buildError(
								1007,
								"Sorry, there are no offers for your location at the moment, try again later",
								ErrorType.ERROR
						)
				);
			} catch (OTException e) {
				// Caught ahead of Exception so the SDK's own errors keep their codes and messages.
				result = new OffersResult(e);
			} catch (Exception e) {
				Logger.d(e.getMessage());
				result = new OffersResult(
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
		protected void onPostExecute(OffersResult result) {
			// A null error means the success constructor was used, so currency name, count and
			// offers are all set.
			if (result.getError() == null) {
				listener.onSuccessful(result.getCurrencyName(), result.getOffersCount(),
						result.getOffers());
			} else {
				listener.onError(result.getError());
			}
		}

	}
}
