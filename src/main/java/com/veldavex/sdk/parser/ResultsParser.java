/*
 * Reads the transaction history response: the currency name, and a list of OfferTransaction
 * entries built from the "results" array inside the "response" section. Parsing of the list is
 * lenient. A missing section or an unreadable entry is logged and skipped, so the list may be
 * empty but is never null. Only malformed top-level text makes parseResults throw.
 */
package com.veldavex.sdk.parser;

import android.text.TextUtils;

import com.veldavex.sdk.model.OfferTransaction;
import com.veldavex.sdk.util.DateUtils;
import com.veldavex.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultsParser {
    public ResultsParser() {
    }

    public String parseCurrencyName(String result) throws JSONException {
        JSONObject json = new JSONObject(result).getJSONObject("response");
        return json.optString("currency_name");
    }

    public ArrayList<OfferTransaction> parseResults(String str) throws JSONException {
        return parseResultList(new JSONObject(str));
    }

    private ArrayList<OfferTransaction> parseResultList(JSONObject json) {
        ArrayList<OfferTransaction> offerTransactionList = new ArrayList<OfferTransaction>();
        try {
            JSONObject jsonResponse = new JsonHelper().getSection(json, "response");
            // A missing "response" section makes this line throw. The catch below logs the
            // exception, and the empty list is returned.
            JSONArray offers = jsonResponse.optJSONArray("results");

            if (offers != null) {
                for (int i = 0; i < offers.length(); i++) {
                    JSONObject jsonResult = offers.optJSONObject(i);
                    OfferTransaction offerTransaction = parseResult(jsonResult);
                    if (offerTransaction != null) {
                        offerTransactionList.add(offerTransaction);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        return offerTransactionList;
    }

    private OfferTransaction parseResult(JSONObject jsonOffer) {
        try {
            String offerName = jsonOffer.optString("offer_name");
            String status = jsonOffer.optString("click_status");
            // A missing payout becomes -1, while offer_id falls back to 0 and amount to NaN
            // through the default opt getters.
            double offerValue = jsonOffer.optDouble("default_payout", -1);
            String offerDateStr = jsonOffer.optString("timestamp");
            long offerId = jsonOffer.optLong("offer_id");
            String secToken = jsonOffer.optString("sec_token");
            double amount = jsonOffer.optDouble("amount");

            // The name is the only required field; entries without one are skipped.
            if (TextUtils.isEmpty(offerName)) {
                return null;
            }

            //convert EDT to local date
            Date date = DateUtils.convertEdtToLocal(offerDateStr);
            // The raw timestamp string is kept alongside the converted local Date.
            return new OfferTransaction(offerDateStr, offerName, offerValue, status, date, offerId, secToken, amount);
        } catch (Exception e) {
            Logger.error(e);
        }

        return null;
    }
}
