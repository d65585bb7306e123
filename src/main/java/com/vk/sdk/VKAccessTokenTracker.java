package com.vk.sdk;

/**
 * Use this callback for receiving access token changes
 */
public abstract class VKAccessTokenTracker {
    private boolean isTracking = false;

    /**
     * Receives both tokens, so a subclass can compare the old and the new one.
     */
    public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);
}
