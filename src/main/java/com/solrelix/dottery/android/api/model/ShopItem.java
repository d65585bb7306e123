package com.solrelix.dottery.android.api.model;

import com.solrelix.dottery.android.model.ChestEntry;
import com.solrelix.dottery.android.ui.chest.RewardType;

/**
 * Shop entry whose kind is reported through ChestEntry by its type field.
 */
public class ShopItem implements ChestEntry {
    public RewardType type;
    public String imageUrl;
    public String title;
    public String subtitle;
    public int level;
    public int count;
    public long availableAfter;
    public String label;


    /**
     * Returns the stored type as is, which may be null if it was never set.
     */
    @Override
    public RewardType getType() {
        return type;
    }
}
