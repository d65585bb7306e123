/*
 * Requests the offer-wall summary, made up of the currency name and the number of offers, and
 * delivers it to a listener. loadOffers builds the URL, starts a FetchOffersCountTask and returns
 * it. That task's doInBackground does the GET and reads both values from the same response text.
 * onPostExecute then calls onSuccessful or onError depending on whether the OffersCountResult
 * carries an error. Connection, timeout, parse and other failures map to codes 1005, 1006, 1007
 * and 1000, while an OTException from the request or parser is passed through unchanged.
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

import org.json.JSONException;

public class OffersCountTask extends ApiTask {

    public FetchOffersCountTask loadOffers(OffersCountListener listener) throws OTException {
        // No wall type is taken here; the parse-failure log in the inner task always uses
        // PlacementType.OFFER_WALL.
        final String url = UrlBuilder.buildOffersCountUrl();
        final FetchOffersCountTask task = new FetchOffersCountTask(listener);
        task.execute(url);
        return task;
    }

    public interface OffersCountListener {
        void onSuccessful(String currencyName, int offersCount);
        void onError(OTException error);
    }

    /**
     * An AsyncTask can be executed only once, so loadOffers creates a new instance for every
     * request and hands it back to the caller.
     */
    public class FetchOffersCountTask extends AsyncTask<String, String, FetchOffersCountTask.OffersCountResult> {

        private OffersCountListener listener;

        /**
         * Kept as fields rather than locals so the JSONException handler can include them in the
         * error log; response is still null if the GET threw before returning.
         */
        private String requestUrl;
        private String response;

        class OffersCountResult {
            private int offersCount;
            private String currencyName;
            private OTException error;

            public OffersCountResult(String currencyName, int offersCount) {
                this.currencyName = currencyName;
                this.offersCount = offersCount;
            }

            public OffersCountResult(OTException error) {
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
        }

        FetchOffersCountTask(OffersCountListener listener) {
            this.listener = listener;
        }

        @Override
        protected OffersCountResult doInBackground(String... params) {
            OffersCountResult result;
            try {
                requestUrl = params[0];
                response = ApiTask.callGetRequestURL(requestUrl);
                OfferParser parser = new OfferParser();
                // Both values are parsed from the same response text; if either parse throws
                // JSONException no result is built and the listener gets error 1007.
                String currencyName = parser.parseCurrencyName(response);
                int offersCount = parser.parseOffersCount(response);
                result = new OffersCountResult(currencyName, offersCount);
            } catch (UnknownHostException e) {
                result = new OffersCountResult(
                        ErrorFactory.buildError(
                                1005,
                                "Connection failed. Please check your internet connection.",
                                ErrorType.ERROR
                        )
                );
            } catch (SocketTimeoutException e) {
                result = new OffersCountResult(
                        ErrorFactory.buildError(
                                1006,
                                "Connection closed due to timeout." +
                                        " Please check your internet connection.",
                                ErrorType.ERROR
                        )
                );
            } catch (JSONException e) {
                // The URL and raw response go to ErrorLogManager before the error result is built,
                // so a parse failure is both logged and returned to the listener.
                ErrorLogManager.getInstance().sendErrorLogRequest(PlacementType.OFFER_WALL, requestUrl, response);
                result = new OffersCountResult(
                        ErrorFactory.buildError(
                                1007,
                                "Sorry, there are no offers for your location at the moment, try again later",
                                ErrorType.ERROR
                        )
                );
            } catch (OTException e) {
                // Placed before the generic handler so an OTException keeps its own code and
                // message rather than becoming error 1000.
                result = new OffersCountResult(e);
            }
            catch (Exception e) {
                Logger.d(e.getMessage());
                result = new OffersCountResult(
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
        protected void onPostExecute(OffersCountResult result) {
            // onPostExecute runs on the UI thread, so the listener callbacks are delivered there
            // rather than on the background thread.
            if (result.getError() == null) {
                listener.onSuccessful(result.getCurrencyName(), result.getOffersCount());
            } else {
                listener.onError(result.getError());
            }
        }

    }

}
