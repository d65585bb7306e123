/*
 * Rewarded-video callbacks that each carry the AdInstance they refer to: open, close, show
 * failure, reward grant and availability change.
 */
package com.supersonic.ads.listeners;

import com.supersonic.mediation.AdInstance;
import com.supersonic.ads.errors.AdError;
import com.supersonic.ads.model.Reward;

public interface RewardedVideoInstanceListener {

    public void onRewardedVideoAdOpened(AdInstance adInstance);

    public void onRewardedVideoAdClosed(AdInstance adInstance);

    public void onRewardedVideoShowFail(AdError adError, AdInstance adInstance);

    public void onRewardedVideoAdRewarded(Reward reward, AdInstance adInstance);

    /**
     * bAvailable gives the new availability state for the instance passed alongside it.
     */
    public void onVideoAvailabilityChanged(boolean bAvailable, AdInstance adInstance);
}
