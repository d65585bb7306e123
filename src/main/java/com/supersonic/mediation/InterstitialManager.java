/*
 * Mediates interstitials across several ad networks. After a one-time configuration fetch, each
 * adapter is registered with the controller and given this manager as its listener, so every
 * adapter event comes back through the callbacks below. Loading runs as a waterfall: the adapter
 * at one index is asked, and its load failure moves on to the next index, until one reports ready
 * or the list runs out. A show takes the single ready adapter and remembers the placement, and a
 * successful show adds one to that placement's count.
 */
package com.supersonic.mediation;

import android.app.Activity;

import com.supersonic.ads.errors.AdError;
import com.supersonic.ads.listeners.InterstitialInstanceListener;
import com.supersonic.mediation.listeners.InternalListener;
import com.supersonic.mediation.utils.ErrorFactory;
import com.supersonic.mediation.utils.ServerResponse;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The interstitial ad unit: init creates, registers and inits the adapter of each provider that the
 * configuration names; a load asks them in order until one is ready, and a show shows the ready
 * one. The adapters' events go on to the listener, and shows are counted by placement for its cap.
 */
public class InterstitialManager implements InterstitialInstanceListener {

    /**
     * Names the ad unit both for checking the server response and in every error message.
     */
    private static final String AD_UNIT = "Interstitial";

    private InternalListener listener;
    /**
     * Written by the fetch callback and read from other threads, hence volatile.
     */
    private volatile ServerResponse.InterstitialConfigurations configurations;
    private final List<AbstractProviderAdapter> adapters = new CopyOnWriteArrayList<AbstractProviderAdapter>();
    private final AtomicBoolean initStarted = new AtomicBoolean(false);
    /**
     * The most recent adapter to report ready; loadInterstitial clears it, and each show consumes
     * it.
     */
    private volatile AdInstance readyAdapter;
    /**
     * Placement of the latest show, kept so the later success callback knows which count to raise.
     */
    private volatile String shownPlacement;
    /**
     * Number of successful shows per placement name.
     */
    private final Map<String, Integer> shows = new ConcurrentHashMap<String, Integer>();

    public void setInterstitialListener(InternalListener listener) {
        this.listener = listener;
    }

    /**
     * Once an init has started, a new call does nothing unless that init failed.
     */
    public void initInterstitial(final Activity activity, String appKey, String userId) {
        // Only the first caller gets past this until a failed init resets the flag.
        if (!initStarted.compareAndSet(false, true)) {
            return;
        }
        new ConfigurationFetch(activity.getApplicationContext(), userId) {
            @Override
            void done(ServerResponse response) {
                if (response != null && response.isValidResponse(AD_UNIT)) {
                    configurations = response.getConfigurations().getInterstitialConfigurations();
                    adapters.addAll(createAdapters(configurations.getAdapterConfigs()));
                }
                // Resetting the flag lets a later call try again; with no adapters the loop below
                // does nothing.
                if (adapters.isEmpty()) {
                    initStarted.set(false);
                    listener.onInterstitialInitFailed(ErrorFactory.buildInitFailedError(AD_UNIT, "no configuration or adapter"));
                }
                for (AbstractProviderAdapter adapter : adapters) {
                    controller().addToISAdaptersList(adapter);
                    adapter.initInterstitial(activity, InterstitialManager.this);
                }
            }
        }.start();
    }

    public void onResume(Activity activity) {
        // AdsController hands the Activity to the registered adapters
    }

    public void loadInterstitial() {
        // Cleared so a show made before any adapter reports ready fails rather than reusing an old
        // ad.
        readyAdapter = null;
        loadFrom(0);
    }

    /**
     * With three adapters where the first two fail, calls run 0, 1, 2; if the third also fails,
     * index 3 is past the end and the load fails. An empty list fails at once.
     */
    private void loadFrom(int index) {
        if (index < adapters.size()) {
            adapters.get(index).loadInterstitial();
        } else {
            listener.onInterstitialLoadFailed(ErrorFactory.buildLoadFailedError(AD_UNIT, "no adapter has an interstitial"));
        }
    }

    public void showInterstitial(String placementName) {
        // Read and cleared together, so one load supports one show; a second show fails until a
        // new ready.
        AdInstance adapter = readyAdapter;
        readyAdapter = null;
        if (adapter == null) {
            listener.onInterstitialShowFailed(ErrorFactory.buildShowFailedError(AD_UNIT, "no interstitial is loaded for " + placementName));
        } else {
            shownPlacement = placementName;
            ((AbstractProviderAdapter) adapter).showInterstitial();
        }
    }

    /**
     * Capped once the placement was shown as often as its cap in the configuration allows.
     */
    public boolean isInterstitialPlacementCapped(String placementName) {
        Integer shown = shows.get(placementName);
        // A placement never shown is not capped; with a cap of 2, two successful shows make it
        // capped.
        return shown != null && shown >= configurations.getInterstitialPlacement(placementName).getCap();
    }

    @Override
    public void onInterstitialInitSuccess(AdInstance adInstance) {
        listener.onInterstitialInitSuccess();
    }

    @Override
    public void onInterstitialInitFailed(AdError adError, AdInstance adInstance) {
        // A failed adapter leaves the waterfall, so later loads skip it.
        adapters.remove(adInstance);
        listener.onInterstitialInitFailed(adError);
    }

    @Override
    public void onInterstitialReady(AdInstance adInstance) {
        readyAdapter = adInstance;
        listener.onInterstitialReady();
    }

    @Override
    public void onInterstitialLoadFailed(AdError adError, AdInstance adInstance) {
        // Continues the waterfall from the position just after the failing adapter.
        loadFrom(adapters.indexOf(adInstance) + 1);
    }

    @Override
    public void onInterstitialOpen(AdInstance adInstance) {
        listener.onInterstitialOpen();
    }

    @Override
    public void onInterstitialShowSuccess(AdInstance adInstance) {
        Integer shown = shows.get(shownPlacement);
        // The first success for a placement stores 1, and each later one adds one.
        shows.put(shownPlacement, shown == null ? 1 : shown + 1);
        listener.onInterstitialShowSuccess();
    }

    @Override
    public void onInterstitialShowFailed(AdError adError, AdInstance adInstance) {
        listener.onInterstitialShowFailed(adError);
    }

    @Override
    public void onInterstitialClick(AdInstance adInstance) {
        listener.onInterstitialClick();
    }

    @Override
    public void onInterstitialClose(AdInstance adInstance) {
        listener.onInterstitialClose();
    }
}
