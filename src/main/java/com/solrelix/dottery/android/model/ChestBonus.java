package com.solrelix.dottery.android.model;

import com.solrelix.dottery.android.ui.chest.RewardType;

/**
 * An item a chest may give; its display kind comes from the stored type field.
 */
public class ChestBonus implements ChestEntry {
    public String name;
    public String imageUrl;
    public String rarity;
    public String hero;
    public String slot;
    public RewardType type;

    @Override
    public RewardType getType() {
        return type;
    }
}
