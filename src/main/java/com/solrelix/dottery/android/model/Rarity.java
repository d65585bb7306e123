/*
 * Lists the rarity grades with the ids of their label string and color resources. Lottery and
 * FeaturedLottery look constants up by position in values(), so the constant order is part of the
 * stored data: inserting or reordering a constant shifts the meaning of every saved rarityIndex.
 */
package com.solrelix.dottery.android.model;

import com.solrelix.dottery.android.R;

public enum Rarity {

    COMMON      (R.string.text_common,      R.color.color_common),
    UNCOMMON    (R.string.text_uncommon,    R.color.color_uncommon),
    RARE        (R.string.text_rare,        R.color.color_rare),
    MYTHICAL    (R.string.text_mythical,    R.color.color_mythical),
    LEGENDARY   (R.string.text_legendary,   R.color.color_legendary),
    ANCIENT     (R.string.text_ancient,     R.color.color_ancient),
    IMMORTAL    (R.string.text_immortal,    R.color.color_immortal),
    ARCANA      (R.string.text_arcana,      R.color.color_arcana),
    SEASONAL    (R.string.text_seasonal,    R.color.color_seasonal);

    private int stringResId;
    private int colorResId;

    // Falls back to RARE for unknown names
    public static Rarity getCheckedValue(String rarityName) {
        for (Rarity rarity : Rarity.values()) {
            if (rarity.name().equalsIgnoreCase(rarityName)) {
                // Matching ignores case, so legendary returns LEGENDARY, while null or epic
                // reaches the RARE fallback.
                return rarity;
            }
        }
        return RARE;
    }

    Rarity(int stringResId, int colorResId) {
        this.colorResId = colorResId;
        this.stringResId = stringResId;
    }

    /**
     * Returns a resource id, not the text.
     */
    public int getStringValue() {
        return stringResId;
    }

    public int getColor() {
        return colorResId;
    }
}
