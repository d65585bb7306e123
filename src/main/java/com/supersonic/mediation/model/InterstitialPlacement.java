package com.supersonic.mediation.model;

/**
 * A named interstitial placement from the server's configuration, with the number of shows it is
 * capped at.
 */
public class InterstitialPlacement {

    private final String placementName;
    /**
     * Stored as given, with no check for zero or negative values.
     */
    private final int cap;

    public InterstitialPlacement(String placementName, int cap) {
        this.placementName = placementName;
        this.cap = cap;
    }

    public String getPlacementName() {
        return placementName;
    }

    public int getCap() {
        return cap;
    }
}
