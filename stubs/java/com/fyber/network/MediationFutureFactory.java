package com.fyber.network;

import android.app.Activity;

import com.fyber.Fyber;
import com.fyber.config.Configs;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Stand-in for the fetch of the mediation configuration from Fyber's server, which is not
 * rebuilt: the future answers that no network is configured.
 */
public final class MediationFutureFactory {
    public static Future<Map<String, Object>> createFuture(Configs configs, Activity activity) {
        return Fyber.getConfigs().submit(new Callable<Map<String, Object>>() {
            @Override
            public Map<String, Object> call() {
                return Collections.emptyMap();
            }
        });
    }
}
