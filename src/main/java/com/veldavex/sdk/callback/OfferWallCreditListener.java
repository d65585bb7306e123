package com.veldavex.sdk.callback;

/**
 * Callbacks for an offer wall that can also report credits; it mirrors OfferWallListener and adds
 * onOTOfferWallCredited.
 */
public interface OfferWallCreditListener {
    void onOTOfferWallInitSuccess();

    void onOTOfferWallInitFail(String errorMessage);

    void onOTOfferWallOpened();

    /**
     * if offer wall wants to update user balance
     *
     * @param virtualCurrencyAmount virtual currency amount
     * @param realCurrencyAmount real currency amount
     */

    void onOTOfferWallCredited(double virtualCurrencyAmount, double realCurrencyAmount);

    /**
     * invoked when the offer wall is closed
     */
    void onOTOfferWallClosed();
}
