/*
 * A coin amount a chest may give, tagged with its reward kind.
 */
package com.solrelix.dottery.android.model;

import com.solrelix.dottery.android.ui.chest.RewardType;

public class ChestCoins implements ChestEntry {

    public int amount;
    public RewardType type;

    @Override
    public RewardType getType() {
        return type;
    }

}
