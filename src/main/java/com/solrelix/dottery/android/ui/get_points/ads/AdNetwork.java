/*
 * Names the supported ad networks; getCheckedValue matches a string case-insensitively, and
 * unmatched or null input yields TAPJOY.
 */
package com.solrelix.dottery.android.ui.get_points.ads;

public enum  AdNetwork {
    TAPJOY,
    CHARTBOOST,
    UNITY,
    VUNGLE;

    public static AdNetwork getCheckedValue(String type) {
        for(AdNetwork network: values()) {
            if (network.name().trim().equalsIgnoreCase(type)) {
                return network;
            }
        }
        return TAPJOY; //default value;

    }
}
