package com.supersonic.mediation.model;

/**
 * A named interstitial placement from the server's configuration.
 */
public class InterstitialPlacement {

    private final String placementName;

    public InterstitialPlacement(String placementName) {
        this.placementName = placementName;
    }

    public String getPlacementName() {
        return placementName;
    }
}
