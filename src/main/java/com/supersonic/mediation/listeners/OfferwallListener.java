package com.supersonic.mediation.listeners;

import com.supersonic.ads.errors.AdError;

/**
 * App-facing offerwall callbacks. They may arrive off the main thread.
 */
public interface OfferwallListener {
    public void onOfferwallInitSuccess();

    public void onOfferwallInitFail(AdError adError);

    public void onOfferwallOpened();

    public void onOfferwallShowFail(AdError adError);

    /**
     * Returning true acknowledges the credits, so the server reports them no more.
     */
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);

    public void onGetOfferwallCreditsFail(AdError adError);

    public void onOfferwallClosed();
}
