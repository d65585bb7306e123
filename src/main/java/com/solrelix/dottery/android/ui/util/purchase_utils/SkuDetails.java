package com.solrelix.dottery.android.ui.util.purchase_utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's listing as the billing service reports it; the price is the formatted local price.
 */
public class SkuDetails {
    private final String sku;
    private final String price;

    /**
     * Throws JSONException on malformed text. A missing field reads as an empty string, never
     * null.
     */
    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        price = o.optString("price");
    }

    public String getSku() { return sku; }
    public String getPrice() { return price; }
}
