/*
 * Describes an item entry with its image, name, hero, status and lottery id. As a ChestEntry it
 * exposes only getType, which returns the stored RewardType and so is null until that field is
 * set.
 */
package com.solrelix.dottery.android.api.model;

import com.solrelix.dottery.android.model.ChestEntry;
import com.solrelix.dottery.android.ui.chest.RewardType;

public class ShopItem implements ChestEntry {
    public RewardType type;
    public String imageUrl;
    public String name;
    public String hero;
    public int status;
    public int lotteryId;
    public long createdAt;
    public String statusMessage;


    @Override
    public RewardType getType() {
        return type;
    }
}
