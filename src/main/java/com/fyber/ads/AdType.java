/*
 * Lists the ad kinds the adapters are asked about; interstitial is the only one.
 */
package com.fyber.ads;

public enum AdType {
    INTERSTITIAL
}
