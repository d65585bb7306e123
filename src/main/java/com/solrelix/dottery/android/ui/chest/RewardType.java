/*
 * Names the reward kinds and maps raw text to one of them, ignoring case.
 */
package com.solrelix.dottery.android.ui.chest;

public enum RewardType {
    POINTS, ITEM, DEFAULT;

    /**
     * Unknown or null input gives DEFAULT; for example, "item" gives ITEM and "coins" gives
     * DEFAULT.
     */
    public static RewardType getCheckedValue(String rawValue) {
        for (RewardType type : RewardType.values()) {
            if (type.name().equalsIgnoreCase(rawValue)) return type;
        }
        return DEFAULT;
    }
}
