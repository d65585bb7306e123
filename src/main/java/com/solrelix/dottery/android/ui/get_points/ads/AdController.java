/*
 * Common face of each ad provider: start or release an ad, and receive the hosting activity's
 * lifecycle and state-saving events forwarded to it.
 */
package com.solrelix.dottery.android.ui.get_points.ads;

import android.os.Bundle;

public interface AdController {

    void startAd();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void releaseAd();

    void setObservingCallback(AdCallback adCallback);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);
}
