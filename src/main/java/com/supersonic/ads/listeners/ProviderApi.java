package com.supersonic.ads.listeners;

import android.app.Activity;

import com.supersonic.mediation.listeners.OfferwallListener;

/**
 * The SDK's public contract for the app: offerwall, rewarded video and interstitial, the Activity
 * life cycle and user demographics. ProviderFactory hands out its one implementation.
 */
public interface ProviderApi {

    /**
     * Each init takes the app key and the id of the user the SDK reports under. The Activity is
     * the one hosting the ads.
     */
    public void initRewardedVideo(Activity activity, String appKey, String userId);

    public void initOfferwall(Activity activity, String appKey, String userId);

    public void initInterstitial(Activity activity, String appKey, String userId);

    /**
     * onResume and onPause go with the hosting Activity's matching life-cycle methods.
     */
    public void onResume(Activity activity);

    public void onPause(Activity activity);

    public void setAge(int age);

    public void setGender(String gender);

    public void setMediationSegment(String segment);

    public boolean isRewardedVideoAvailable();

    public void showRewardedVideo(String placementName);

    public void loadInterstitial();

    public void showInterstitial(String placementName);

    public void showOfferwall();

    public void showOfferwall(String placementName);

    public boolean isOfferwallAvailable();

    public void setOfferwallListener(OfferwallListener offerwallListener);
}
