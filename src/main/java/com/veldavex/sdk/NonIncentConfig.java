package com.veldavex.sdk;

/**
 * Credentials for the non-incentivised offer wall.
 */
public class NonIncentConfig extends PlacementConfig {
    /**
     * Built with the class; VeldaVexSdk.configInit fills it with the shared credentials.
     */
    private static final NonIncentConfig instance = new NonIncentConfig();

    public static NonIncentConfig getInstance() {
        return instance;
    }
}
