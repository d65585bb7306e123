/*
 * Builds each AdError from one fixed code for its kind and a message made from the given
 * arguments. The eight codes run from 1 to 8 with no repeats, so a listener can tell the kinds
 * apart by the number alone.
 */
package com.supersonic.mediation.utils;

import com.supersonic.ads.errors.AdError;

/**
 * Builds the SDK's errors, one code for each kind.
 */
public class ErrorFactory {

    /**
     * These numbers reach the app inside each AdError, so changing one changes what listeners see.
     */
    public static final int INVALID_KEY_VALUE = 1;
    public static final int NO_INTERNET_CONNECTION = 2;
    public static final int CAPPED = 3;
    public static final int SHOW_FAILED = 4;
    public static final int USING_CACHED_CONFIGURATION = 5;
    public static final int INIT_FAILED = 6;
    public static final int LOAD_FAILED = 7;
    public static final int GET_CREDITS_FAILED = 8;

    public static AdError buildInvalidKeyValueError(String key, String provider, String message) {
        // For example, ("userId", "Mediation", "too long") gives code 1 with the message
        // "Mediation: invalid userId: too long".
        return new AdError(INVALID_KEY_VALUE, provider + ": invalid " + key + ": " + message);
    }

    public static AdError buildNoInternetConnectionError() {
        return new AdError(NO_INTERNET_CONNECTION, "No internet connection");
    }

    public static AdError buildCappedError(String adUnit, String message) {
        // For example, ("Interstitial", "placement Home") gives code 3 with the message
        // "Interstitial capped: placement Home". A null argument shows as "null" through string
        // concatenation.
        return new AdError(CAPPED, adUnit + " capped: " + message);
    }

    public static AdError buildShowFailedError(String adUnit, String message) {
        return new AdError(SHOW_FAILED, adUnit + " show failed: " + message);
    }

    public static AdError buildUsingCachedConfigurationError(String appKey, String userId) {
        // Names the key and user whose saved configuration is in use, so the app can tell which
        // one was served from the cache.
        return new AdError(USING_CACHED_CONFIGURATION, "Using the cached configuration for appKey:" + appKey + ", userId:" + userId);
    }

    public static AdError buildInitFailedError(String adUnit, String message) {
        return new AdError(INIT_FAILED, adUnit + " init failed: " + message);
    }

    public static AdError buildLoadFailedError(String adUnit, String message) {
        return new AdError(LOAD_FAILED, adUnit + " load failed: " + message);
    }

    public static AdError buildGetCreditsFailedError(String message) {
        // Unlike the other builders, this one takes no ad unit, because the prefix names the
        // offerwall itself.
        return new AdError(GET_CREDITS_FAILED, "Offerwall get credits failed: " + message);
    }
}
