/*
 * Lazily creates one shared ProviderApi, backed by AdsController, and hands it out.
 */
package com.supersonic.ads.listeners;

import com.supersonic.mediation.AdsController;

public class ProviderFactory {

    private static ProviderApi instance;

    /**
     * Synchronized so that concurrent first calls cannot create two controllers; every later call
     * returns the same one.
     */
    public static synchronized ProviderApi getInstance() {
        if (instance == null)
            instance = new AdsController();
        return instance;
    }
}
