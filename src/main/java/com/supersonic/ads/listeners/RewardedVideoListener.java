/*
 * Rewarded-video callbacks without an instance argument, adding init success and failure to the
 * open, close, reward, availability and show-failure events.
 */
package com.supersonic.ads.listeners;

import com.supersonic.ads.errors.AdError;
import com.supersonic.ads.model.Reward;

public interface RewardedVideoListener {
    public void onRewardedVideoInitSuccess();

    public void onRewardedVideoAdOpened();

    public void onRewardedVideoAdClosed();

    public void onRewardedVideoInitFail(AdError adError);

    public void onRewardedVideoAdRewarded(Reward reward);

    public void onVideoAvailabilityChanged(boolean bAvailable);

    public void onRewardedVideoShowFail(AdError adError);
}
