package com.supersonic.mediation.model;

/**
 * A named offerwall placement from the server's configuration.
 */
public class OfferwallPlacement {

    /**
     * Kept exactly as given; null is not rejected.
     */
    private final String placementName;

    public OfferwallPlacement(String placementName) {
        this.placementName = placementName;
    }

    public String getPlacementName() {
        return placementName;
    }
}
