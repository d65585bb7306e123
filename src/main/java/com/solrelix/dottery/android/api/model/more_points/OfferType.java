/*
 * getCheckedValue matches names ignoring case and falls back to DEFAULT for unknown or null input;
 * for example, "gift_us" gives GIFT_US and "bonus" gives DEFAULT.
 */
package com.solrelix.dottery.android.api.model.more_points;

public enum OfferType {
    PURCHASE, VIDEO, DAILY, OFFERWALL,
    REFERRAL, STEAM_USERNAME_REWARD, GIFT_US,
    DEFAULT;

    public static OfferType getCheckedValue(String value) {
        for (OfferType offerType : OfferType.values()) {
            if (offerType.name().equalsIgnoreCase(value)) {
                return offerType;
            }
        }
        return DEFAULT;
    }
}
