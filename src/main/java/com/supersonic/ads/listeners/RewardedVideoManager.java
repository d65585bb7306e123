/*
 * Adds rewarded-video initialisation with an activity, app key and user id to BaseAdProvider, plus
 * a query for video availability.
 */
package com.supersonic.ads.listeners;

import android.app.Activity;

public interface RewardedVideoManager extends BaseAdProvider {

    public void initRewardedVideo (Activity activity, String appKey, String userId);

    public boolean isRewardedVideoAvailable();
}
