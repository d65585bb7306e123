/*
 * getCheckedValue matches names ignoring case and maps any unmatched or null value to OTHER; for
 * example, "video" gives VIDEO and "ads" gives OTHER.
 */
package com.solrelix.dottery.android.api.model.more_points;

public enum OfferSource {
    PURCHASE, VIDEO, OFFERWALL, OTHER;

    public static OfferSource getCheckedValue(String value) {
        for (OfferSource source : OfferSource.values()) {
            if (source.name().equalsIgnoreCase(value)) {
                return source;
            }
        }
        return OTHER;
    }
}
