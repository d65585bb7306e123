package com.supersonic.mediation.model;

/**
 * What a provider adapter takes from the configuration: the name of its provider, as an ad unit's
 * "providers" list gives it.
 */
public class AdapterConfig {

    /**
     * Kept exactly as given; null is not rejected.
     */
    private final String providerName;

    public AdapterConfig(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderName() {
        return providerName;
    }
}
