package com.fyber.ads.banners.mediation;

/**
 * Receives the events of a mediated banner.
 */
public interface BannerListener {
}
