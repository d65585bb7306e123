package com.veldavex.sdk;

/**
 * Credentials of one placement, read by UrlBuilder for every request of that placement.
 */
public abstract class PlacementConfig {
    private String appId;
    private String secretKey;
    private String userId;

    /**
     * All three fields are null until the first call; each call replaces all three together.
     */
    public void set(String appId, String secretKey, String userId) {
        this.appId = appId;
        this.secretKey = secretKey;
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getUserId() {
        return userId;
    }
}
