/*
 * Names offer networks and maps a string to one.
 */
package com.solrelix.dottery.android.ui.get_points.ads;

public enum OfferNetwork {
    IRONSRC, TAPJOY, PERSONALY, VELDAVEX, IXTEVEL, FYBER;

    public static OfferNetwork getCheckedValue(String value) {
        for (OfferNetwork v : values()) {
            if (v.name().trim().equalsIgnoreCase(value)) {
                return v;
            }
        }
        // Matching ignores case; null or any unmatched string, including one with spaces, falls
        // back to IRONSRC.
        return IRONSRC;
    }
}
