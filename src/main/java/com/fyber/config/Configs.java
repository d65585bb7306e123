package com.fyber.config;

/**
 * Mediation settings; without a mediation key no mediation configuration is fetched.
 */
public final class Configs {
    private final String mediationKey;

    public Configs(String mediationKey) {
        this.mediationKey = mediationKey;
    }

    /**
     * Returned as given, null or empty included; nothing here validates it.
     */
    public String getMediationKey() {
        return mediationKey;
    }
}
