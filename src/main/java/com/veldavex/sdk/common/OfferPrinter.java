/*
 * Joins an offer's server id, name, amount, payout, URL and image URL into a single Offer{...}
 * line; a null offer throws NullPointerException.
 */
package com.veldavex.sdk.common;

import com.veldavex.sdk.model.Offer;

/**
 * One-line description of an offer for the debug log.
 */
public class OfferPrinter {
    public static String toString(Offer offer) {
        return "Offer{id=" + offer.getServerId()
                + ", name=" + offer.getName()
                + ", amount=" + offer.getAmount()
                + ", payout=" + offer.getPayout()
                + ", url=" + offer.getUrl()
                + ", image=" + offer.getImageUrl() + "}";
    }
}
