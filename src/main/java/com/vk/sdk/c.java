package com.vk.sdk;

/**
 * Use this callback for receiving access token changes
 */
public abstract class c {
    /**
     * Whether token changes are reported to this tracker.
     */
    private boolean a = false;

    public abstract void onVKAccessTokenChanged(b_2 oldToken, b_2 newToken);

    public void startTracking() {
        if (!a) {
            a = true;
            b_2.track(this, true);
        }
    }

    public void stopTracking() {
        if (a) {
            a = false;
            b_2.track(this, false);
        }
    }

    public boolean isTracking() {
        return a;
    }
}
