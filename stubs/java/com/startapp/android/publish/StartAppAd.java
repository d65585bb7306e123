// Stand-in for StartApp's interstitial (ad service, not rebuilt): showing an ad draws nothing and reports nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

    public static void showAd(Context context) {
    }
}
