package com.fyber;

import android.app.Activity;
import android.net.Uri;

import com.fyber.config.Configs;
import com.fyber.requester.MediationCoordinator;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the Fyber SDK's entry point. The Fyber ad service is not rebuilt: start() keeps the
 * app and user ids for the offer wall (com.fyber.requesters.OfferWallRequester) and starts the
 * bundled MediationCoordinator.
 * The offer wall's address comes from the setting "fyber.offerwall.url".
 */
public final class Fyber {
    private static final Settings SETTINGS = new Settings();
    private static Fyber started;

    private final String appId;
    private final Activity activity;
    private String userId;

    private Fyber(String appId, Activity activity) {
        this.appId = appId;
        this.activity = activity;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId, activity);
    }

    public Fyber withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * The token signs the offer wall's reward callbacks to the app's server, which the stand-in
     * does not make.
     */
    public Fyber withSecurityToken(String securityToken) {
        return this;
    }

    public void start() {
        started = this;
        MediationCoordinator.INSTANCE.startAdapters(activity);
    }

    public static Settings getConfigs() {
        return SETTINGS;
    }

    /**
     * The offer wall of the started app and user, or null before start().
     */
    public static Uri getOfferWallUri() {
        Fyber fyber = started;
        if (fyber == null) {
            return null;
        }
        Uri.Builder builder = Uri.parse(System.getProperty("fyber.offerwall.url",
                "https://offerwall.fyber.example/mobile")).buildUpon()
                .appendQueryParameter("appid", fyber.appId);
        if (fyber.userId != null) {
            builder.appendQueryParameter("uid", fyber.userId);
        }
        return builder.build();
    }

    /**
     * Runs the SDK's background work on one thread, and holds the mediation settings.
     */
    public static final class Settings {
        private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "Fyber");
                thread.setDaemon(true);
                return thread;
            }
        });
        // The app gives no mediation key.
        private final Configs mediationConfig = new Configs(null);

        public <T> Future<T> submit(Callable<T> task) {
            return executor.submit(task);
        }

        public Configs getMediationConfig() {
            return mediationConfig;
        }
    }
}
