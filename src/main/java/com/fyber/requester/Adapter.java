/*
 * Declares what it takes to drive one ad network: request an interstitial or a banner, check for
 * an ad of a type and take it, show an interstitial from an activity, and report the network's
 * version. A banner request also carries a callback typed with the banner's listener.
 */
package com.fyber.requester;

import android.app.Activity;
import android.content.Context;

import com.fyber.ads.AdType;
import com.fyber.ads.banners.mediation.BannerListener;
import com.fyber.ads.interstitials.request.InterstitialRequest;
import com.fyber.ads.provider.AdProvider;
import com.fyber.core.mediation.requests.AdRequest;

import java.util.concurrent.Future;

/**
 * One ad network, as MediationCoordinator drives it; the futures answer whether an ad came.
 */
public interface Adapter {
    boolean isAdAvailable(AdType type);

    Future<Boolean> requestAd(Context context, AdProvider adProvider);

    void showInterstitial(Activity activity, InterstitialRequest request);

    Future<Boolean> requestBanner(Context context, AdProvider adProvider,
                                  AdRequest.Callback<BannerListener> callback);

    String getVersion();

    AdRequest getAd(AdType type);
}
