/*
 * Carries one virtual currency server reply, set once in the constructor and read only through
 * getters: the change in coins, the latest transaction id, the currency id and name, and whether
 * it is the default currency. As a VcsRequest.VcsResponse it is the kind of value VcsCache can
 * store and hand back.
 */
package com.fyber.currency;

import com.fyber.network.VcsRequest;

public class VirtualCurrencyResponse implements VcsRequest.VcsResponse {

    private double deltaOfCoins;
    private String latestTransactionId;
    private String currencyId;
    private String currencyName;
    private boolean isDefault;

    public VirtualCurrencyResponse(
            double deltaOfCoins,
            String latestTransactionId,
            String currencyId,
            String currencyName,
            boolean aDefault
    ) {
        this.deltaOfCoins = deltaOfCoins;
        this.latestTransactionId = latestTransactionId;
        this.currencyId = currencyId;
        this.currencyName = currencyName;
        isDefault = aDefault;
    }

    public double getDeltaOfCoins() {
        return deltaOfCoins;
    }

    public String getLatestTransactionId() {
        return latestTransactionId;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
