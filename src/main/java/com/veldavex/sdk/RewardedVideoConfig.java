/*
 * Holds the rewarded-video credentials in one eagerly created instance, filled by
 * VeldaVexSdk.configInit.
 */
package com.veldavex.sdk;

/**
 * Credentials for rewarded videos.
 */
public class RewardedVideoConfig extends PlacementConfig {
    private static final RewardedVideoConfig instance = new RewardedVideoConfig();

    public static RewardedVideoConfig getInstance() {
        return instance;
    }
}
