package com.supersonic.ads.model;

/**
 * A rewarded-video reward, handed to RewardedVideoListener.onRewardedVideoAdRewarded; no caller
 * reads any of its members.
 */
public class Reward {
}
