package com.veldavex.sdk;

/**
 * The SDK's configuration entry: the app id, secret key and user id the app registers once serve
 * every placement.
 */
public class VeldaVexSdk {
    private static final VeldaVexSdk instance = new VeldaVexSdk();
    private boolean initialized;

    public static VeldaVexSdk getInstance() {
        return instance;
    }

    /**
     * All four placements get the same credentials. Because this is synchronized with
     * isInitialized, a thread that sees true there also sees the values set.
     */
    public synchronized void configInit(String appId, String secretKey, String userId) {
        OfferWallConfig.getInstance().set(appId, secretKey, userId);
        RewardedVideoConfig.getInstance().set(appId, secretKey, userId);
        NonIncentConfig.getInstance().set(appId, secretKey, userId);
        SurveysConfig.getInstance().set(appId, secretKey, userId);
        initialized = true;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Read from the offer wall config, which configInit fills like the others.
     */
    public String getAppId() {
        return OfferWallConfig.getInstance().getAppId();
    }

    public String getUserId() {
        return OfferWallConfig.getInstance().getUserId();
    }
}
