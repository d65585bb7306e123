/*
 * Keeps the survey credentials in one instance, filled by VeldaVexSdk.configInit.
 */
package com.veldavex.sdk;

/**
 * Credentials for surveys.
 */
public class SurveysConfig extends PlacementConfig {
    private static final SurveysConfig instance = new SurveysConfig();

    public static SurveysConfig getInstance() {
        return instance;
    }
}
