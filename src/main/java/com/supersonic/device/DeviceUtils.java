package com.supersonic.device;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Facts about the device that the SDK reports.
 */
public class DeviceUtils {

    public static String getDeviceOEM() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceOs() {
        // Always the fixed string "android".
        return "android";
    }

    public static int getAndroidAPIVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The network operator's name, empty when there is none.
     */
    public static String getMobileCarrier(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing service and a missing name both end as the empty string.
        String carrier = telephony == null ? null : telephony.getNetworkOperatorName();
        return carrier == null ? "" : carrier;
    }

    /**
     * The media volume as a percentage of its maximum.
     */
    public static float getSystemVolumePercent(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A zero maximum gives 0 instead of a division by zero; e.g. volume 5 of 15 gives about
        // 33.3.
        return max == 0 ? 0 : 100f * audio.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
    }
}
