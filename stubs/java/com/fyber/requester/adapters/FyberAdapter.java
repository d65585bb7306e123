package com.fyber.requester.adapters;

import android.app.Activity;
import android.content.Context;

import com.fyber.Fyber;
import com.fyber.ads.AdType;
import com.fyber.ads.banners.mediation.BannerListener;
import com.fyber.ads.interstitials.request.InterstitialRequest;
import com.fyber.ads.provider.AdProvider;
import com.fyber.core.mediation.requests.AdRequest;
import com.fyber.requester.Adapter;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

/**
 * Stand-in for the adapter of Fyber's own ad network, an ad service that is not rebuilt: a plain
 * network that has an ad once asked. A requested interstitial is available until it is shown, and
 * showing it shows nothing; a banner request is always filled.
 */
public class FyberAdapter implements Adapter {
    private final Map<AdType, AdRequest> ads = new ConcurrentHashMap<>();

    @Override
    public boolean isAdAvailable(AdType type) {
        return ads.containsKey(type);
    }

    @Override
    public Future<Boolean> requestAd(Context context, AdProvider adProvider) {
        return Fyber.getConfigs().submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ads.put(AdType.INTERSTITIAL, new AdRequest() {
                });
                return true;
            }
        });
    }

    @Override
    public void showInterstitial(Activity activity, InterstitialRequest request) {
        ads.remove(AdType.INTERSTITIAL);
    }

    @Override
    public Future<Boolean> requestBanner(Context context, AdProvider adProvider,
                                         AdRequest.Callback<BannerListener> callback) {
        return Fyber.getConfigs().submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public AdRequest getAd(AdType type) {
        return ads.get(type);
    }
}
