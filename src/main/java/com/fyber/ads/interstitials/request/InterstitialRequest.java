package com.fyber.ads.interstitials.request;

import com.fyber.ads.provider.AdProvider;

/**
 * A request to show an interstitial; the provider is null until one offered an ad.
 */
public class InterstitialRequest {
    private final AdProvider adProvider;

    public InterstitialRequest(AdProvider adProvider) {
        this.adProvider = adProvider;
    }

    /**
     * Returns the provider exactly as it was passed in, null included.
     */
    public AdProvider getAdProvider() {
        return adProvider;
    }
}
