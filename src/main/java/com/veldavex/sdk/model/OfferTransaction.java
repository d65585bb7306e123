/*
 * Read-only record of one click on an offer: transaction id, offer name, payout, click status,
 * date, offer id, security token and amount, all set once through the constructor. Unlike Offer it
 * is not Serializable.
 */
package com.veldavex.sdk.model;

import java.util.Date;

public class OfferTransaction {
    /**
     * Simple class name, usable as a log tag.
     */
    public static final String TAG = OfferTransaction.class.getSimpleName();

    private String transactionId;
    private String offerName;
    private double payout;
    private String clickStatus;
    /**
     * Mutable Date held by reference; getDate hands out this same object, so editing it also
     * changes this record.
     */
    private Date date;
    private long offerId;
    private String secToken;
    private double amount;

    public OfferTransaction(String transactionId, String offerName, double payout, String clickStatus,
                            Date date, long offerId, String secToken, double amount) {
        this.transactionId = transactionId;
        this.offerName = offerName;
        this.payout = payout;
        this.clickStatus = clickStatus;
        this.date = date;
        this.offerId = offerId;
        this.secToken = secToken;
        this.amount = amount;
    }

    public String getOfferName() {
        return offerName;
    }

    public String getClickStatus() {
        return clickStatus;
    }

    public Date getDate() {
        return date;
    }

    public long getOfferId() {
        return offerId;
    }

    public String getSecToken() {
        return secToken;
    }

    public double getAmount() {
        return amount;
    }
}
