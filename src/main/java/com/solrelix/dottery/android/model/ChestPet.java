package com.solrelix.dottery.android.model;

import com.solrelix.dottery.android.ui.chest.RewardType;

/**
 * Pet chest entry with level and power values.
 */
public class ChestPet implements ChestEntry {
    public String name;
    public int level;
    public int power;
    public String imageUrl;
    public RewardType type;

    @Override
    public RewardType getType() {
        return type;
    }
}
