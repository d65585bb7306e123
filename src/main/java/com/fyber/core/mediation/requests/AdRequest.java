package com.fyber.core.mediation.requests;

/**
 * An ad that an adapter holds ready; a Callback carries the listener of the ad it asks for.
 */
public interface AdRequest {
    /**
     * An empty marker type; T is the listener type, as with BannerListener for banners.
     */
    interface Callback<T> {
    }
}
