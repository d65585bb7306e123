/*
 * Mediates rewarded videos across several ad networks. A one-time configuration fetch builds the
 * adapters, reports init success and then registers and inits each adapter with this manager as
 * its listener. Adapters report availability through onVideoAvailabilityChanged, which keeps the
 * set of adapters that currently have a video. A show walks the adapters in configuration order
 * and plays the first one in that set, passing the placement's reward. Every other adapter event
 * is passed on to the listener.
 */
package com.supersonic.mediation;

import android.app.Activity;

import com.supersonic.ads.errors.AdError;
import com.supersonic.ads.listeners.RewardedVideoInstanceListener;
import com.supersonic.ads.model.Reward;
import com.supersonic.mediation.listeners.InternalListener;
import com.supersonic.mediation.utils.ErrorFactory;
import com.supersonic.mediation.utils.ServerResponse;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The rewarded video ad unit: init creates, registers and inits the adapter of each provider that
 * the configuration names. A video is available while an adapter reports one; a show plays the
 * first available adapter's video with the placement's reward, and its events go on to the listener.
 */
public class RewardedVideoManager implements com.supersonic.ads.listeners.RewardedVideoManager, RewardedVideoInstanceListener {

    /**
     * Names the ad unit both for the response check and in error messages.
     */
    private static final String AD_UNIT = "Rewarded Video";

    private InternalListener listener;
    private volatile ServerResponse.RewardedVideoConfigurations configurations;
    private final List<AbstractProviderAdapter> adapters = new CopyOnWriteArrayList<AbstractProviderAdapter>();
    /**
     * Adapters that currently report a video; as a set, a repeated report of true adds nothing.
     */
    private final Set<AdInstance> availableAdapters = new CopyOnWriteArraySet<AdInstance>();
    private final AtomicBoolean initStarted = new AtomicBoolean(false);

    public void setInternalRewardedVideoListener(InternalListener listener) {
        this.listener = listener;
    }

    /**
     * Once an init has started, a new call does nothing unless that init failed.
     */
    @Override
    public void initRewardedVideo(final Activity activity, String appKey, String userId) {
        // Only the first caller proceeds until a failed init resets the flag.
        if (!initStarted.compareAndSet(false, true)) {
            return;
        }
        new ConfigurationFetch(activity.getApplicationContext(), userId) {
            @Override
            void done(ServerResponse response) {
                if (response != null && response.isValidResponse(AD_UNIT)) {
                    configurations = response.getConfigurations().getRewardedVideoConfigurations();
                    adapters.addAll(createAdapters(configurations.getAdapterConfigs()));
                }
                if (adapters.isEmpty()) {
                    // Reset so a later call can retry; the return skips the success report and
                    // adapter init.
                    initStarted.set(false);
                    listener.onRewardedVideoInitFail(ErrorFactory.buildInitFailedError(AD_UNIT, "no configuration or adapter"));
                    return;
                }
                // Success here means adapters were created from the configuration, reported before
                // any adapter has finished its own init.
                listener.onRewardedVideoInitSuccess();
                for (AbstractProviderAdapter adapter : adapters) {
                    // Each adapter is registered with the controller, then inited with this
                    // manager as its listener.
                    controller().addToAdaptersList(adapter);
                    adapter.initRewardedVideo(activity, RewardedVideoManager.this);
                }
            }
        }.start();
    }

    @Override
    public void onResume(Activity activity) {
        // AdsController hands the Activity to the registered adapters
    }

    @Override
    public boolean isRewardedVideoAvailable() {
        return !availableAdapters.isEmpty();
    }

    /**
     * An unknown placement shows with the default placement's reward.
     */
    public void showRewardedVideo(String placementName) {
        // Null while no configuration has arrived, and whenever the configuration gives no reward
        // for the name.
        Reward reward = configurations == null ? null : configurations.getPlacementReward(placementName);
        // Configuration order decides: with adapters A then B and only B available, B plays.
        for (AbstractProviderAdapter adapter : adapters) {
            if (reward != null && availableAdapters.contains(adapter)) {
                adapter.showRewardedVideo(reward);
                return;
            }
        }
        // Reached when there is no reward or no adapter is available.
        listener.onRewardedVideoShowFail(ErrorFactory.buildShowFailedError(AD_UNIT, "no video or placement for " + placementName));
    }

    @Override
    public void onVideoAvailabilityChanged(boolean available, AdInstance adInstance) {
        if (available) {
            availableAdapters.add(adInstance);
        } else {
            availableAdapters.remove(adInstance);
        }
        // Reports the combined state: when A has a video and B loses its video, the listener still
        // gets true.
        listener.onVideoAvailabilityChanged(isRewardedVideoAvailable());
    }

    @Override
    public void onRewardedVideoAdOpened(AdInstance adInstance) {
        listener.onRewardedVideoAdOpened();
    }

    @Override
    public void onRewardedVideoAdRewarded(Reward reward, AdInstance adInstance) {
        listener.onRewardedVideoAdRewarded(reward);
    }

    @Override
    public void onRewardedVideoShowFail(AdError adError, AdInstance adInstance) {
        listener.onRewardedVideoShowFail(adError);
    }

    @Override
    public void onRewardedVideoAdClosed(AdInstance adInstance) {
        listener.onRewardedVideoAdClosed();
    }
}
