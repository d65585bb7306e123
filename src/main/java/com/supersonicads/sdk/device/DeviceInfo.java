/*
 * Gathers device facts once, through DeviceUtils, on the first getInstance call: maker, model, OS
 * type, API level and carrier. The getters then serve these from fields. Volume is read fresh on
 * each call, and the SDK version is a fixed string.
 */
package com.supersonicads.sdk.device;

import android.content.Context;

import com.supersonic.device.DeviceUtils;

public class DeviceInfo {
    private String oem;
    private String model;
    private String osType;
    private int osVersion;
    private String carrier;

    private static DeviceInfo instance;

    private DeviceInfo(Context context) {
        this.oem = DeviceUtils.getDeviceOEM();
        this.model = DeviceUtils.getDeviceModel();
        this.osType = DeviceUtils.getDeviceOs();
        this.osVersion = DeviceUtils.getAndroidAPIVersion();
        this.carrier = DeviceUtils.getMobileCarrier(context);
    }

    public static DeviceInfo getInstance(Context context) {
        // Only the first caller's Context is used to read the carrier. Contexts passed on later
        // calls are ignored.
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    public String getDeviceOem() {
        return this.oem;
    }

    public String getDeviceModel() {
        return this.model;
    }

    public String getDeviceOsType() {
        return this.osType;
    }

    public int getDeviceOsVersion() {
        return this.osVersion;
    }

    public String getDeviceCarrier() {
        return this.carrier;
    }

    public static String getSupersonicSdkVersion() {
        return "5.29";
    }

    /**
     * Unlike the other values this is not cached, so each call returns the current system volume.
     */
    public float getDeviceVolume(Context context) {
        return DeviceUtils.getSystemVolumePercent(context);
    }
}
