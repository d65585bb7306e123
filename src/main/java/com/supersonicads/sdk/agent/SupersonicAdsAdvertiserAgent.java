package com.supersonicads.sdk.agent;

import android.content.Context;

import com.supersonicads.sdk.device.DeviceInfo;
import com.supersonicads.sdk.device.UrlReachabilityTask;
import com.supersonic.mediation.server.UrlBuilder;

/**
 * The advertiser agent: tells the SDK's server, with the device's facts, that the app was started.
 */
public class SupersonicAdsAdvertiserAgent {

    private static SupersonicAdsAdvertiserAgent instance;

    private SupersonicAdsAdvertiserAgent() {
    }

    public static synchronized SupersonicAdsAdvertiserAgent getInstance() {
        if (instance == null) {
            instance = new SupersonicAdsAdvertiserAgent();
        }
        return instance;
    }

    /**
     * Reports each call, off the calling thread. Call from the main thread.
     */
    public void reportAppStarted(Context context) {
        DeviceInfo device = DeviceInfo.getInstance(context.getApplicationContext());
        // Each call sends its own request; nothing records that the start was already reported.
        // AsyncTask.execute belongs on the main thread, which is why the rule above exists. The
        // task's result is ignored.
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
