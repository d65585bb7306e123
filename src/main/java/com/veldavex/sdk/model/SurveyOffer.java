/*
 * Serializable, read-only entry for one survey: description, id, name, payout and icon link.
 */
package com.veldavex.sdk.model;

import java.io.Serializable;

public class SurveyOffer implements Serializable {

    /**
     * Simple class name, usable as a log tag.
     */
    public static final String TAG = SurveyOffer.class.getSimpleName();
    private String offerDesc;
    private String offerId;
    private String offerName;
    /**
     * Payout is kept as a String exactly as received, not as a number, so callers must parse it
     * before any arithmetic.
     */
    private String payout;
    private String iconUrl;

    public SurveyOffer(String offerDesc, String offerId, String offerName, String payout, String iconUrl) {
        this.offerDesc = offerDesc;
        this.offerId = offerId;
        this.offerName = offerName;
        this.payout = payout;
        this.iconUrl = iconUrl;
    }

    public String getOfferDesc() {
        return offerDesc;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getOfferName() {
        return offerName;
    }

    public String getPayout() {
        return payout;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
