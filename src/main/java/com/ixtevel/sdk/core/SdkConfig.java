/*
 * Process-wide singleton holding a debug flag, plus the two callback interfaces that
 * PlayVideoActivity fires when the video closes or the user leaves.
 */
package com.ixtevel.sdk.core;

public class SdkConfig {

    private static SdkConfig instance = null;

    private boolean debugMode = false;

    private SdkConfig() {
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }

        return instance;
    }

    public boolean isInDebugMode() {
        return debugMode;
    }

    public interface VideoClosedListener {
        void onVideoClosed();
    }

    public interface UserLeftListener {
        void onUserLeftApplication();
    }
}
