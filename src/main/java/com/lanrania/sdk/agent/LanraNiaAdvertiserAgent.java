package com.lanrania.sdk.agent;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrania.sdk.device.DeviceInfo;
import com.lanrania.sdk.device.UrlReachabilityTask;
import com.supersonic.mediation.server.UrlBuilder;

/**
 * The advertiser agent: tells the SDK's server, with the device's facts, that the app was started,
 * once per install.
 */
public class LanraNiaAdvertiserAgent {

    private static final String PREFS = "lanrania_advertiser_agent";
    private static final String APP_STARTED_REPORTED = "app_started_reported";

    private static LanraNiaAdvertiserAgent instance;

    private LanraNiaAdvertiserAgent() {
    }

    public static synchronized LanraNiaAdvertiserAgent getInstance() {
        if (instance == null) {
            instance = new LanraNiaAdvertiserAgent();
        }
        return instance;
    }

    /**
     * Marks the report made before sending it, so a start is reported once even if the app starts
     * again while it is on its way. Call from the main thread.
     */
    public synchronized void reportAppStarted(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(APP_STARTED_REPORTED, false)) {
            return;
        }
        prefs.edit().putBoolean(APP_STARTED_REPORTED, true).apply();
        DeviceInfo device = DeviceInfo.getInstance(context.getApplicationContext());
        new UrlReachabilityTask().execute(UrlBuilder.build(UrlBuilder.serverUrl + "appStarted",
                "packageName", context.getPackageName(),
                "deviceOEM", device.getDeviceOem(),
                "deviceModel", device.getDeviceModel(),
                "deviceOs", device.getDeviceOsType(),
                "deviceOSVersion", String.valueOf(device.getDeviceOsVersion()),
                "mobileCarrier", device.getDeviceCarrier(),
                "sdkVersion", DeviceInfo.getSupersonicSdkVersion()));
    }
}
