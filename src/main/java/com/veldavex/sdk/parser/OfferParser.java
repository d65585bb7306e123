/*
 * Turns server response text into offer data: the initialization status, the currency name, an
 * offer count, ad-credit amounts and a list of Offer objects. Offers come from the "offers" array
 * inside the "response" section. Each element is parsed on its own, and an element that fails or
 * lacks an id or name is dropped instead of failing the whole list. A response without a
 * "response" section raises OTException 1008 when it carries "error_desc", and JSONException
 * otherwise.
 */
package com.veldavex.sdk.parser;

import android.text.TextUtils;

import com.veldavex.sdk.common.OfferPrinter;
import com.veldavex.sdk.exception.ErrorType;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.Category;
import com.veldavex.sdk.model.Offer;
import com.veldavex.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferParser {
    public OfferParser() {
    }

    public String parseInitialization(String result) throws JSONException, OTException {
        JSONObject json = new JSONObject(result);
        // Any status other than exactly "Success", including a missing one, counts as failure.
        // getString on "error_desc" throws JSONException when the server omits it, so that case
        // surfaces as JSONException rather than OTException.
        if (!json.has("status") || !json.getString("status").equals("Success")) {
            throw new OTException(1008, json.getString("error_desc"), ErrorType.ERROR);
        }

        // The check above means the value returned here is always "Success".
        return json.getString("status");
    }

    public String parseCurrencyName(String result) throws JSONException {
        // A missing "response" object throws JSONException.
        JSONObject json = new JSONObject(result).getJSONObject("response");
        return json.optString("currency_name");
    }

    public int parseOffersCount(String result) throws JSONException {
        JSONObject json = new JsonHelper().getSection(new JSONObject(result), "response");
        // optInt yields 0 when "offers_count" is missing or not numeric.
        return json.optInt("offers_count");
    }

    public ArrayList<Double> parseAdCredits(String result) throws JSONException {
        JSONObject json = new JSONObject(result).getJSONObject("response");

        ArrayList<Double> adCreditList = new ArrayList<>();
        // The list holds two values, new amount first and then total amount, both read from the
        // first element of "results". optDouble yields NaN for a field that is missing or not
        // numeric.
        adCreditList.add(json.optJSONArray("results").optJSONObject(0).optDouble("new_amount"));
        adCreditList.add(json.optJSONArray("results").optJSONObject(0).optDouble("total_amount"));

        return adCreditList;
    }

    public ArrayList<Offer> parseOffers(String result) throws JSONException, OTException {
        return parseOffers(new JSONObject(result));
    }

    public ArrayList<Offer> parseOffers(JSONObject json) throws OTException, JSONException {
        ArrayList<Offer> offerList = new ArrayList<>();
        JSONObject jsonResponse = new JsonHelper().getSection(json, "response");
        // Without a "response" object the body is treated as an error reply rather than as an
        // empty offer list.
        if (jsonResponse == null) {
            String errDesc = json.optString("error_desc");
            if (!TextUtils.isEmpty(errDesc)) {
                throw new OTException(1008, errDesc, ErrorType.ERROR);
            } else {
                throw new JSONException("Invalid JSON response");
            }
        }
        JSONArray offers = jsonResponse.optJSONArray("offers");
        if (offers != null) {
            for (int i = 0; i < offers.length(); i++) {
                // optJSONObject returns null for a non-object element. parseOffer then fails
                // inside its own try, logs the failure and returns null, so that element is
                // skipped.
                JSONObject jsonOffer = offers.optJSONObject(i);
                Offer offer = parseOffer(jsonOffer);
                if (offer != null) {
                    offerList.add(offer);
                }
            }
        }

        return offerList;
    }

    private Offer parseOffer(JSONObject jsonOffer) {
        try {
            long offer_id = -1;
            String offer_name = null;
            String offer_desc = null;
            String device = null;
            String preview_url = null;
            String offer_url = null;
            double payout = -1;
            double amount = -1;
            ArrayList<String> countries = null;
            String image_url = null;
            String platform = null;
            Category category = null;
            String cta = null;
            String videoUrl = null;
            boolean cpvAutoRedirect = false;
            boolean rvAutoRedirect = false;
            String banner_url = null;

            device = jsonOffer.optString("device");
            // -1 marks a missing id so the check below can reject the offer.
            offer_id = jsonOffer.optLong("offer_id", -1);
            offer_name = jsonOffer.optString("offer_name");
            offer_desc = jsonOffer.optString("offer_desc");
            preview_url = jsonOffer.optString("preview_url");
            offer_url = jsonOffer.optString("offer_url");
            // payout and amount fall back to -1 when absent or not numeric.
            payout = jsonOffer.optDouble("payout", -1);
            amount = jsonOffer.optDouble("amount", -1);
            image_url = jsonOffer.optString("image_url");
            countries = parseCountries(jsonOffer.optJSONArray("countries"));
            platform = jsonOffer.optString("platform");
            cta = jsonOffer.optString("call_to_action");
            videoUrl = jsonOffer.optString("video_url");
            // An auto-redirect flag is on only when its value is exactly 1. A missing flag reads
            // as 0, which means off.
            cpvAutoRedirect = jsonOffer.optInt("CPV_auto_redirect") == 1;
            rvAutoRedirect = jsonOffer.optInt("rv_auto_redirect") == 1;
            banner_url = jsonOffer.optString("banner_url");
            category = parseCategory(jsonOffer.optJSONObject("category"));

            // All fields are read before validation. An offer needs a non-negative id and a
            // non-empty name; for example, offer_id -1 or a missing offer_name yields null, and
            // the caller drops the offer.
            if ((offer_id < 0) || TextUtils.isEmpty(offer_name)) {
                return null;
            }

            Offer offer = new Offer(offer_id, offer_name, offer_desc, preview_url, offer_url, payout, amount, image_url, countries, platform, category, device, cta, videoUrl, cpvAutoRedirect, rvAutoRedirect, banner_url);

            Logger.debug("Response offer : " + OfferPrinter.toString(offer));

            return offer;
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    private ArrayList<String> parseCountries(JSONArray jsonCountries) {
        ArrayList<String> result = new ArrayList<>();

        if (jsonCountries != null) {
            for (int i = 0; i < jsonCountries.length(); i++) {
                try {
                    // Each element is stored by its string form, so a numeric country value
                    // becomes text. An element that cannot be read is logged and skipped.
                    result.add(jsonCountries.get(i).toString());
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }
        }

        return result;
    }

    private Category parseCategory(JSONObject json) {
        Category category = null;
        if (json != null) {
            try {
                long id = -1;
                String name = null;

                // The category object is expected to hold one entry whose key is the numeric id
                // and whose value is the name; for example, {"12":"Games"} gives Category(12,
                // "Games"). Only the first key returned by the iterator is used.
                Iterator<String> iter = json.keys();
                if (iter.hasNext()) {
                    String key = iter.next();
                    // A non-numeric key throws NumberFormatException, which the catch below logs,
                    // leaving the category null. An empty object leaves id at -1 and is rejected.
                    id = Long.parseLong(key);
                    name = json.optString(key);
                }

                if ((id >= 0) && !TextUtils.isEmpty(name)) {
                    category = new Category(id, name);
                } else {
                    return null;
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return category;
    }
}
