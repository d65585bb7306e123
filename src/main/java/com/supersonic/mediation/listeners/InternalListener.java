/*
 * Receives every offerwall, rewarded video and interstitial event as a single listener and logs
 * each one through the shared Logger under the INTERNAL category. Offerwall events are then passed
 * to the offerwall listener set here, if any; the rewarded video and interstitial methods only
 * log. Error events are logged at level 3 and all others at level 1.
 */
package com.supersonic.mediation.listeners;

import com.supersonic.ads.errors.AdError;
import com.supersonic.ads.listeners.InterstitialEventListener;
import com.supersonic.ads.listeners.RewardedVideoListener;
import com.supersonic.ads.model.Reward;
import com.supersonic.mediation.logger.BaseLogger;
import com.supersonic.mediation.logger.Logger;

/**
 * Receives the managers' and AdsController's events: offerwall events go on to the app's listener
 * once one is set; rewarded video and interstitial events, which have no app listener here, are
 * logged, so the publisher's log shows them.
 */
public class InternalListener implements OfferwallListener, RewardedVideoListener, InterstitialEventListener {

    /**
     * Volatile because it may be set on one thread while events arrive on others.
     */
    private volatile OfferwallListener offerwallListener;

    public void setOfferwallListener(OfferwallListener offerwallListener) {
        this.offerwallListener = offerwallListener;
    }

    @Override
    public void onOfferwallInitSuccess() {
        // Logging comes first, so the event is recorded even when no listener is set.
        log("onOfferwallInitSuccess()", 1);
        // Read once into a local, so the null check and the call use the same listener even if it
        // is replaced meanwhile.
        OfferwallListener listener = offerwallListener;
        if (listener != null) {
            listener.onOfferwallInitSuccess();
        }
    }

    @Override
    public void onOfferwallInitFail(AdError adError) {
        log("onOfferwallInitFail(" + adError + ")", 3);
        OfferwallListener listener = offerwallListener;
        if (listener != null) {
            listener.onOfferwallInitFail(adError);
        }
    }

    @Override
    public void onOfferwallOpened() {
        log("onOfferwallOpened()", 1);
        OfferwallListener listener = offerwallListener;
        if (listener != null) {
            listener.onOfferwallOpened();
        }
    }

    @Override
    public void onOfferwallShowFail(AdError adError) {
        log("onOfferwallShowFail(" + adError + ")", 3);
        OfferwallListener listener = offerwallListener;
        if (listener != null) {
            listener.onOfferwallShowFail(adError);
        }
    }

    /**
     * Unacknowledged when no app listener takes the credits.
     */
    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        log("onOfferwallAdCredited(" + credits + ", " + totalCredits + ", " + totalCreditsFlag + ")", 1);
        OfferwallListener listener = offerwallListener;
        // Whatever the listener returns is returned as is; the credits reporter uses it to decide
        // whether to acknowledge.
        return listener != null && listener.onOfferwallAdCredited(credits, totalCredits, totalCreditsFlag);
    }

    @Override
    public void onGetOfferwallCreditsFail(AdError adError) {
        log("onGetOfferwallCreditsFail(" + adError + ")", 3);
        OfferwallListener listener = offerwallListener;
        if (listener != null) {
            listener.onGetOfferwallCreditsFail(adError);
        }
    }

    @Override
    public void onOfferwallClosed() {
        log("onOfferwallClosed()", 1);
        OfferwallListener listener = offerwallListener;
        if (listener != null) {
            listener.onOfferwallClosed();
        }
    }

    /**
     * From here the rewarded video callbacks only log, since no listener is kept for them.
     */
    @Override
    public void onRewardedVideoInitSuccess() {
        log("onRewardedVideoInitSuccess()", 1);
    }

    @Override
    public void onRewardedVideoInitFail(AdError adError) {
        log("onRewardedVideoInitFail(" + adError + ")", 3);
    }

    @Override
    public void onVideoAvailabilityChanged(boolean available) {
        log("onVideoAvailabilityChanged(" + available + ")", 1);
    }

    @Override
    public void onRewardedVideoAdOpened() {
        log("onRewardedVideoAdOpened()", 1);
    }

    @Override
    public void onRewardedVideoAdRewarded(Reward reward) {
        log("onRewardedVideoAdRewarded(" + reward + ")", 1);
    }

    @Override
    public void onRewardedVideoShowFail(AdError adError) {
        log("onRewardedVideoShowFail(" + adError + ")", 3);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        log("onRewardedVideoAdClosed()", 1);
    }

    /**
     * The interstitial callbacks likewise only log.
     */
    @Override
    public void onInterstitialInitSuccess() {
        log("onInterstitialInitSuccess()", 1);
    }

    @Override
    public void onInterstitialInitFailed(AdError adError) {
        log("onInterstitialInitFailed(" + adError + ")", 3);
    }

    @Override
    public void onInterstitialReady() {
        log("onInterstitialReady()", 1);
    }

    @Override
    public void onInterstitialLoadFailed(AdError adError) {
        log("onInterstitialLoadFailed(" + adError + ")", 3);
    }

    @Override
    public void onInterstitialOpen() {
        log("onInterstitialOpen()", 1);
    }

    @Override
    public void onInterstitialShowSuccess() {
        log("onInterstitialShowSuccess()", 1);
    }

    @Override
    public void onInterstitialShowFailed(AdError adError) {
        log("onInterstitialShowFailed(" + adError + ")", 3);
    }

    @Override
    public void onInterstitialClick() {
        log("onInterstitialClick()", 1);
    }

    @Override
    public void onInterstitialClose() {
        log("onInterstitialClose()", 1);
    }

    private void log(String message, int level) {
        // Each message starts with the class name, so these lines can be told apart in the shared
        // log.
        Logger.getLogger().log(BaseLogger.LogCategory.INTERNAL, "InternalListener:" + message, level);
    }
}
