/*
 * A ChestEntry like ShopItem, but it carries points instead of an image, name and hero. getType
 * returns the stored RewardType field unchanged.
 */
package com.solrelix.dottery.android.api.model;

import com.solrelix.dottery.android.model.ChestEntry;
import com.solrelix.dottery.android.ui.chest.RewardType;

public class ShopTimer implements ChestEntry {
    public RewardType type;
    public int status;
    public int lotteryId;
    public long createdAt;
    public long points;
    public String statusMessage;

    @Override
    public RewardType getType() {
        return type;
    }
}
