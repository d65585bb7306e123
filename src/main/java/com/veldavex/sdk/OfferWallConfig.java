package com.veldavex.sdk;

/**
 * Credentials for the incentivised offer wall.
 */
public class OfferWallConfig extends PlacementConfig {
    /**
     * Built with the class; VeldaVexSdk also reads its app and user id.
     */
    private static final OfferWallConfig instance = new OfferWallConfig();

    public static OfferWallConfig getInstance() {
        return instance;
    }
}
