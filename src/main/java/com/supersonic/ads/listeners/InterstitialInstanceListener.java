/*
 * The same interstitial lifecycle callbacks as InterstitialEventListener, but each one also
 * receives the AdInstance it concerns, so one implementation can tell several instances apart.
 */
package com.supersonic.ads.listeners;

import com.supersonic.mediation.AdInstance;
import com.supersonic.ads.errors.AdError;

public interface InterstitialInstanceListener {
    public void onInterstitialInitSuccess(AdInstance adInstance);
    /**
     * In each failure callback the error comes first and the instance second.
     */
    public void onInterstitialInitFailed(AdError adError, AdInstance adInstance);
    public void onInterstitialOpen(AdInstance adInstance);
    public void onInterstitialClose(AdInstance adInstance);
    public void onInterstitialShowSuccess(AdInstance adInstance);
    public void onInterstitialShowFailed(AdError adError, AdInstance adInstance);
    public void onInterstitialClick(AdInstance adInstance);
    public void onInterstitialReady(AdInstance adInstance);
    public void onInterstitialLoadFailed(AdError adError, AdInstance adInstance);
}
