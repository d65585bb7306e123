package com.supersonic.device;

import android.content.Context;

/**
 * Reads the advertising id from Google Play services when the app bundles them; the SDK does not
 * need them, so they are looked up at run time. Not for the main thread.
 */
public class AdvertisingIdHelper {

    /**
     * {advertising id}, or an empty array when Play services are missing or give none.
     */
    public static String[] getAdvertisingIdInfo(Context context) {
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            // A static method, hence the null receiver. The call may block, which is why the main
            // thread is ruled out.
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            String id = (String) info.getClass().getMethod("getId").invoke(info);
            return id == null ? new String[0] : new String[]{id};
        } catch (Throwable e) {
            return new String[0];
        }
    }
}
