package com.solrelix.dottery.android.model;

import com.solrelix.dottery.android.ui.chest.RewardType;

/**
 * Card chest entry that may carry a nested reward description.
 */
public class ChestCard implements ChestEntry {

    public ChestReward reward;
    public String name;
    public String description;
    public String imageUrl;
    public String id;
    public String subtitle;
    public RewardType type;
    public String link;


    @Override
    public RewardType getType() {
        return type;
    }
}
