package com.fyber.ads.provider;

/**
 * The ad network that serves an ad, by its name (its provider type).
 */
public class AdProvider {
    /**
     * Stored as given; a null or empty type is not checked here.
     */
    private final String providerType;

    public AdProvider(String providerType) {
        this.providerType = providerType;
    }

    public String getProviderType() {
        return providerType;
    }
}
