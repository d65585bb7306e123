package com.solrelix.dottery.android.model;

import com.solrelix.dottery.android.ui.chest.RewardType;

/**
 * Bonus chest entry; its display kind comes from the stored type field.
 */
public class ChestBonus implements ChestEntry {
    public String name;
    public String description;
    public String label;
    public String value;
    public String imageUrl;
    public RewardType type;

    @Override
    public RewardType getType() {
        return type;
    }
}
