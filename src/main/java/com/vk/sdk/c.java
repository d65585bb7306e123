package com.vk.sdk;

/**
 * Use this callback for receiving access token changes
 */
public abstract class c {
    /**
     * Never read or written by the shown code.
     */
    private boolean a = false;

    public abstract void onVKAccessTokenChanged(b_2 oldToken, b_2 newToken);
}
