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

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Stand-in for the adapter of Fyber's own ad network, an ad service that is not rebuilt: it
 * never has an ad, so every request answers false.
 */
public class FyberAdapter implements Adapter {
    @Override
    public boolean isAdAvailable(AdType type) {
        return false;
    }

    @Override
    public Future<Boolean> requestAd(Context context, AdProvider adProvider) {
        return noAd();
    }

    @Override
    public void showInterstitial(Activity activity, InterstitialRequest request) {
    }

    @Override
    public Future<Boolean> requestBanner(Context context, AdProvider adProvider,
                                         AdRequest.Callback<BannerListener> callback) {
        return noAd();
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public AdRequest getAd(AdType type) {
        return null;
    }

    private static Future<Boolean> noAd() {
        return Fyber.getConfigs().submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        });
    }
}
