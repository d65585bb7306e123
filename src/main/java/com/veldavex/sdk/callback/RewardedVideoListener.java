package com.veldavex.sdk.callback;

/**
 * Callbacks for rewarded videos; availability is reported separately from start and credit events.
 */
public interface RewardedVideoListener {

    void onOTRVideosInitSuccess();

    void onOTRVideosInitFail(String errorMessage);

    void onOTRVideoStart();

    /**
     * @param amount credited amount
     */
    void onOTRVideoCredited(double amount);

    /**
     * invoked when rewarded video availability  changes
     * @param is  is there availability
     */
    void onOTRVideoAvailability(boolean is);
}
