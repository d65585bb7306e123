package com.solrelix.dottery.android.model;

import com.solrelix.dottery.android.ui.chest.RewardType;

/**
 * Points a chest may give, between minPoints and maxPoints.
 */
public class ChestPet implements ChestEntry {
    public String title;
    public int minPoints;
    public int maxPoints;
    public String description;
    public RewardType type;

    @Override
    public RewardType getType() {
        return type;
    }
}
