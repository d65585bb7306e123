/*
 * Callbacks for an interstitial ad's lifecycle: init result, ad ready or load failure, show
 * result, open, click and close, with an AdError passed on each failure.
 */
package com.supersonic.ads.listeners;

import com.supersonic.ads.errors.AdError;

public interface InterstitialEventListener {
    public void onInterstitialInitSuccess();
    public void onInterstitialInitFailed(AdError adError);
    public void onInterstitialOpen();
    public void onInterstitialClose();
    public void onInterstitialShowSuccess();
    public void onInterstitialShowFailed(AdError adError);
    public void onInterstitialClick();
    public void onInterstitialReady();
    public void onInterstitialLoadFailed(AdError adError);
}
