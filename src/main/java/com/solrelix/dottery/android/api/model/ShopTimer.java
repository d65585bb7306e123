package com.solrelix.dottery.android.api.model;

import com.solrelix.dottery.android.model.ChestEntry;
import com.solrelix.dottery.android.ui.chest.RewardType;

/**
 * Timer entry whose kind is reported through ChestEntry by its type field.
 */
public class ShopTimer implements ChestEntry {
    public RewardType type;
    public int points;
    public int amount;
    public long availableAfter;
    public long openedAt;
    public String label;

    /**
     * Returns the stored type as is, which may be null.
     */
    @Override
    public RewardType getType() {
        return type;
    }
}
