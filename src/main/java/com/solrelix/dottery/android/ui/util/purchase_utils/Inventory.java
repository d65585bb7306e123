/*
 * Holds SKU details and purchases in two maps keyed by SKU string, filled through package-private
 * adders. Adding again for the same SKU replaces the earlier entry, and the getters return null
 * for an unknown SKU.
 */
package com.solrelix.dottery.android.ui.util.purchase_utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    Map<String, SkuDetails> skuDetails;
    Map<String,Purchase> purchases;

    Inventory() {
        skuDetails = new HashMap<String, SkuDetails>();
        purchases = new HashMap<String, Purchase>();
    }

    public SkuDetails getSkuDetails(String sku) { return skuDetails.get(sku); }
    public Purchase getPurchase(String sku) { return purchases.get(sku); }

    /**
     * Scans stored purchases only, so SKUs that have details but no purchase are left out; result
     * order follows HashMap iteration.
     */
    List<String> getSkusByItemType(String itemType) {
        List<String> skus = new ArrayList<String>();
        for (Purchase p : purchases.values()) {
            if (p.getItemType().equals(itemType)) {
                skus.add(p.getSku());
            }
        }
        return skus;
    }
    void addSkuDetails(SkuDetails d) {
        skuDetails.put(d.getSku(), d);
    }
    void addPurchase(Purchase p) {
        purchases.put(p.getSku(), p);
    }
}
