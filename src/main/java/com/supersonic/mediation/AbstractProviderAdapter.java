/*
 * Base for ad-provider adapters. It holds a provider's name, config, ad unit, activity, loaded,
 * ready and initialized flags and a handler thread, and declares the interstitial and
 * rewarded-video steps that each provider implements. Each init method takes the listener that the
 * adapter reports to. setCustomParams copies targeting values from the shared controller onto an
 * ad instance, and ErrorAwareRunnable gives tasks a callback through which an unrecoverable error
 * can be reported to them.
 */
package com.supersonic.mediation;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

import com.supersonic.ads.listeners.InterstitialInstanceListener;
import com.supersonic.ads.listeners.RewardedVideoInstanceListener;
import com.supersonic.ads.model.Reward;
import com.supersonic.mediation.logger.BaseLogger;
import com.supersonic.mediation.logger.Logger;
import com.supersonic.mediation.model.AdapterConfig;
import com.supersonic.ads.listeners.ProviderFactory;

import java.util.concurrent.atomic.AtomicBoolean;

abstract class AbstractProviderAdapter implements AdInstance {

    final String userIdParamName = "userId";
    final String appKeyParamName = "appKey";

    String providerName;
    AdapterConfig config;
    String adUnitId;
    Activity activity;
    boolean loaded = false;
    boolean ready = false;

    protected HandlerThread handlerThread = null;
    protected AtomicBoolean isRunning = new AtomicBoolean(false);
    protected int fifthSetting;
    protected int fourthSetting;
    protected int thirdSetting;
    protected int secondSetting;
    protected int firstSetting;
    protected Handler handler;

    Logger logger = Logger.getLogger();

    AtomicBoolean isAvailable = new AtomicBoolean(true);
    boolean initialized = false;

    /**
     * Reads age, gender and mediation segment from the factory's singleton, cast to AdsController,
     * and sets each on the instance only when it is non-null, so an unset value leaves the
     * instance's own value alone. Any exception, such as a ClassCastException when the singleton
     * is not an AdsController, is caught and logged under the INTERNAL category with the
     * instance's provider name. Values after the failing step are then not applied, so a failure
     * on gender also skips the segment.
     */
    protected void setCustomParams(AdInstance adInstance) {
        try {
            Integer age = ((AdsController) ProviderFactory.getInstance()).getAge();
            if (age != null) {
                adInstance.setAge(age);
            }

            String gender = ((AdsController) ProviderFactory.getInstance()).getGender();
            if (gender != null) {
                adInstance.setGender(gender);
            }

            String mediationSegment = ((AdsController) ProviderFactory.getInstance()).getMediationSegment();
            if (mediationSegment != null) {
                adInstance.setMediationSegment(mediationSegment);
            }
        } catch (Exception e) {
            logger.log(BaseLogger.LogCategory.INTERNAL, adInstance.getProviderName()
                        + ":setCustomParams():" + e.toString(), 3);
        }
    }

    /**
     * Reports init success or failure to the listener, which also takes the ad's later events.
     */
    abstract void initInterstitial(Activity activity, InterstitialInstanceListener listener);

    /**
     * Reports the interstitial ready, or its load failed.
     */
    abstract void loadInterstitial();

    abstract void showInterstitial();

    /**
     * Reports to the listener whether a video is available, and the videos' events.
     */
    abstract void initRewardedVideo(Activity activity, RewardedVideoInstanceListener listener);

    /**
     * The reward is the one that the adapter reports when the user has earned it.
     */
    abstract void showRewardedVideo(Reward reward);

    /**
     * Task that records whether an unrecoverable error was reported while it ran.
     */
    public abstract class ErrorAwareRunnable implements Runnable {

        /**
         * Starts true, and only errorCallback sets it to false. A task therefore reads as
         * successful unless an error was reported to it.
         */
        protected boolean succeeded = true;
        protected String errorMessage;

        /**
         * Each task instance gets its own callback, which writes that task's succeeded and
         * errorMessage. A later error replaces the message of an earlier one.
         */
        protected AdsController.UnrecoverableErrorListener errorCallback =
                                                            new AdsController.UnrecoverableErrorListener() {

            @Override
            public void onUnrecoverableError(String errorMsg) {
                succeeded = false;
                errorMessage = errorMsg;
            }
        };
    }
}
