/*
 * Placement kinds, each carrying a fixed int code from 1 to 4, returned by getValue.
 */
package com.veldavex.sdk.model.type;

public enum PlacementType {
    OFFER_WALL(1),
    REWARDED_VIDEO(2),
    NON_INCENT_WALL(3),
    SURVEYS(4);

    private final int value;

    PlacementType(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
