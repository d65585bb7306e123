package com.solrelix.dottery.android.model;

import com.solrelix.dottery.android.ui.chest.RewardType;

/**
 * An item won from a chest, with the offer to exchange it for points.
 */
public class ChestCard implements ChestEntry {

    public ChestReward reward;
    public String slot;
    public String rarity;
    public String imageUrl;
    public String name;
    public String hero;
    public RewardType type;
    public String userEmail;


    @Override
    public RewardType getType() {
        return type;
    }
}
