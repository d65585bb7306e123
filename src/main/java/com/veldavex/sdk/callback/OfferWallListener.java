package com.veldavex.sdk.callback;

/**
 * Callbacks for an offer wall session that never reports credits.
 */
public interface OfferWallListener {
    void onOTOfferWallInitSuccess();

    void onOTOfferWallInitFail(String errorMessage);

    void onOTOfferWallOpened();

    /**
     * invoked when the offer wall is closed
     */
    void onOTOfferWallClosed();
}
