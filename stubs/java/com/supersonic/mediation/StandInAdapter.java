package com.supersonic.mediation;

import android.app.Activity;

import com.supersonic.ads.listeners.InterstitialInstanceListener;
import com.supersonic.ads.listeners.RewardedVideoInstanceListener;
import com.supersonic.ads.model.Reward;

/**
 * Stand-in for an ad network's adapter (ad networks are not rebuilt), the provider "StandIn" that
 * the stand-in server's configuration names for interstitials and rewarded videos. It shows
 * nothing: an interstitial is ready once loaded, a video is available from init, and a show reports
 * at once open, show success (for a video: rewarded) and close.
 */
public class StandInAdapter extends AbstractProviderAdapter {

    private InterstitialInstanceListener interstitialListener;
    private RewardedVideoInstanceListener rewardedVideoListener;

    @Override
    public String getProviderName() {
        return providerName;
    }

    // the stand-in network targets no ads: age, gender and segment change nothing

    @Override
    public void setAge(int age) {
    }

    @Override
    public void setGender(String gender) {
    }

    @Override
    public void setMediationSegment(String segment) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    void initInterstitial(Activity activity, InterstitialInstanceListener listener) {
        interstitialListener = listener;
        listener.onInterstitialInitSuccess(this);
    }

    @Override
    void loadInterstitial() {
        interstitialListener.onInterstitialReady(this);
    }

    @Override
    void showInterstitial() {
        interstitialListener.onInterstitialOpen(this);
        interstitialListener.onInterstitialShowSuccess(this);
        interstitialListener.onInterstitialClose(this);
    }

    @Override
    void initRewardedVideo(Activity activity, RewardedVideoInstanceListener listener) {
        rewardedVideoListener = listener;
        listener.onVideoAvailabilityChanged(true, this);
    }

    @Override
    void showRewardedVideo(Reward reward) {
        rewardedVideoListener.onRewardedVideoAdOpened(this);
        rewardedVideoListener.onRewardedVideoAdRewarded(reward, this);
        rewardedVideoListener.onRewardedVideoAdClosed(this);
    }
}
