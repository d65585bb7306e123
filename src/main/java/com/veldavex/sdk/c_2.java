package com.veldavex.sdk;

/**
 * The name the app calls VeldaVexSdk by.
 */
public final class c_2 {
    private c_2() {
    }

    public static VeldaVexSdk getInstance() {
        return VeldaVexSdk.getInstance();
    }
}
