/*
 * Keeps one process-wide registry of ad network adapters, keyed by lower-cased provider name, and
 * routes ad, banner and interstitial calls to them. startAdapters must run first. It registers the
 * base adapter at once and submits a background task that loads the mediation starter by
 * reflection and merges in the adapters it returns. Until that task finishes, lookups see only the
 * base adapter, so requests for other providers get a future that yields false. getStartFuture
 * lets callers wait for the task's boolean outcome.
 */
package com.fyber.requester;

import android.app.Activity;
import android.content.Context;

import com.fyber.Fyber;
import com.fyber.ads.AdType;
import com.fyber.ads.banners.mediation.BannerListener;
import com.fyber.ads.interstitials.request.InterstitialRequest;
import com.fyber.ads.provider.AdProvider;
import com.fyber.config.Configs;
import com.fyber.core.mediation.requests.AdRequest;
import com.fyber.network.MediationFutureFactory;
import com.fyber.requester.adapters.FyberAdapter;
import com.fyber.utils.Logger;
import com.fyber.utils.StringUtils;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public final class MediationCoordinator {
    // Singleton instance
    public static final MediationCoordinator INSTANCE = new MediationCoordinator();

    /**
     * Makes only the first startAdapters call register adapters and submit the task; later calls
     * do nothing, even if that task failed.
     */
    private boolean adaptersStarted = false;
    /**
     * Null until startAdapters has been called. It then resolves true on success, including when
     * there are no mediation adapters, and false if the starter class is absent or any step
     * throws.
     */
    private Future<Boolean> startFuture;
    // Synchronized, as the start task fills it on the executor while the UI thread reads it.
    private Map<String, Adapter> adapters = Collections.synchronizedMap(new HashMap<String, Adapter>());

    // Singleton, no need to instantiate
    private MediationCoordinator() {}

    public final void startAdapters(final Activity activity) {

        if (!adaptersStarted) {

            adaptersStarted = true;
            // add base adapter
            adapters.put("Fyber".toLowerCase(Locale.ENGLISH), new FyberAdapter());
            startFuture = Fyber.getConfigs().submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return startMediationAdapters();
                }

                private Boolean startMediationAdapters() {
                    try {
                        // The starter class is looked up by name at run time, so this class builds
                        // without it; its methods are static, hence invoke(null).
                        Class mediationStarter = Class.forName("com.fyber.mediation.MediationAdapterStarter");
                        final int adaptersCount = (Integer) mediationStarter
                                .getMethod("getAdaptersCount")
                                .invoke(null);
                        // With zero adapters nothing is started, and the task still ends with
                        // true.
                        if (adaptersCount > 0) {
                            Configs configs = Fyber.getConfigs().getMediationConfig();
                            Future future = null;

                            // acquire a Future only when a mediation key is set
                            if (StringUtils.notNullNorEmpty(configs.getMediationKey())) {
                                // Without a mediation key the starter receives a null future.
                                future = MediationFutureFactory.createFuture(configs, activity);
                            }

                            Method startAdaptersMethod = mediationStarter
                                    .getMethod("startAdapters", Activity.class, Future.class);

                            // The starter returns provider name to adapter. Keys are lower-cased
                            // before merging so that lookups in any casing match; for example
                            // "MyNetwork" is stored as "mynetwork".
                            Map<String, Adapter> startedAdapters = (Map<String, Adapter>)
                                    startAdaptersMethod.invoke(null, activity, future);

                            if (!startedAdapters.isEmpty()) {
                                for (Map.Entry<String, Adapter> entry : startedAdapters.entrySet()) {
                                    adapters.put(entry.getKey().toLowerCase(Locale.ENGLISH), entry.getValue());
                                }
                            }
                       } else {
                            Logger.d("MediationCoordinator", "No mediation adapters to start");
                        }
                    } catch (ClassNotFoundException e) {
                        Logger.d("MediationCoordinator", "There was an issue starting mediation for this session");
                        Logger.d(
                                "MediationCoordinator",
                                "MediationAdapterStarter class was not found. (if you're currently not using mediation, disregard this message)\n" +
                                        "It could mean that there's a proguard entry missing - \"-keep class com.fyber.mediation.MediationAdapterStarter { *;}\"\n" +
                                        "Or the annotation processor did not run at compile time."
                        );
                        // A missing class ends the task with false and leaves only the base
                        // adapter registered.
                        return false;
                    } catch (Exception e) {
                        Logger.d("MediationCoordinator", "There was an issue starting mediation for this session - " + e.getMessage());
                        Logger.d(
                                "MediationCoordinator",
                                "Make sure you're currently using 'fyber-annotations-compiler' 1.5.+ \n" +
                                        "and that you have following proguard entry - \"-keep class com.fyber.mediation.MediationAdapterStarter { *;}\""
                        );
                        // Any other failure, such as a missing method or a wrong return type, also
                        // yields false.
                        return false;
                    }
                    Logger.d("MediationCoordinator", "Finished sending \"start\" to all the adapters");
                    return true;
                }
            });
        }
    }

    public final Future<Boolean> getStartFuture() {
        return startFuture;
    }

    public final boolean isAdAvailable(String adapterName, AdType type) {
        // Unknown names give false, including every mediated provider before the start task has
        // merged it in.
        Adapter adapter = adapters.get(adapterName.toLowerCase(Locale.ENGLISH));
        return adapter != null && adapter.isAdAvailable(type);
    }

    public final Future<Boolean> requestAd(Context context, AdProvider adProvider) {
        // Provider keys are compared in lower case
        String providerKey = adProvider.getProviderType().toLowerCase(Locale.ENGLISH);
        Adapter adapter = adapters.get(providerKey);
        // An unknown provider still gets a Future, one that completes with false, so callers need
        // no null check.
        return adapter != null
            ? adapter.requestAd(context, adProvider)
            : getDisabledFuture();
    }

    public final boolean showInterstitial(final Activity activity, InterstitialRequest request) {

        AdProvider adProvider = request.getAdProvider();
        boolean result = false;

        if (adProvider != null) {
            // Provider keys are compared in lower case
            final String providerKey = adProvider.getProviderType().toLowerCase(Locale.ENGLISH);
            // isAdAvailable lower-cases the key again, which leaves it unchanged. The interstitial
            // is shown, and true returned, only if the adapter exists and reports an interstitial
            // ready.
            if (isAdAvailable(providerKey, AdType.INTERSTITIAL)) {
                adapters.get(providerKey).showInterstitial(activity, request);
                result = true;
            }
        }

        return result;
    }

    public final Future<Boolean> requestBanner(
            Context context,
            AdProvider adProvider,
            AdRequest.Callback<BannerListener> adRequest
    ) {
        // Provider keys are compared in lower case
        String providerKey = adProvider.getProviderType().toLowerCase(Locale.ENGLISH);
        Adapter mediationAdapter = adapters.get(providerKey);
        return mediationAdapter != null
            ? mediationAdapter.requestBanner(context, adProvider, adRequest)
            : getDisabledFuture();
    }

    public final String getAdapterVersion(String adapterName) {
        Adapter adapter = adapters.get(adapterName.toLowerCase(Locale.ENGLISH));
        // Unknown adapters report an empty version.
        return adapter != null ? adapter.getVersion() : "";
    }

    /**
     * Returns the adapter's AdRequest for this type, or null when the adapter is unknown or
     * reports no ad of that type.
     */
    public final AdRequest getAdapterForAd(String adapterName, AdType adType) {

        AdRequest result = null;

        if (isAdAvailable(adapterName, adType)) {
            Adapter adapter = adapters.get(adapterName.toLowerCase(Locale.ENGLISH));
            result = adapter.getAd(adType);
        }

        return result;
    }

    /**
     * Submits a task that just returns false, so disabled requests have the same Future shape as
     * real ones; each call submits a new task to the executor from the configs.
     */
    private Future<Boolean> getDisabledFuture() {
        return Fyber.getConfigs().submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return false;
            }
        });
    }
}
