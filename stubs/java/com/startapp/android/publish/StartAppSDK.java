// Stand-in for the StartApp SDK (ad service, not rebuilt): nothing to start.
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {

    public static void init(Activity activity, String appId, boolean returnAdsEnabled) {
    }
}
