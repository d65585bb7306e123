/*
 * Outcomes an ad provider reports back to the screen that started it.
 */
package com.solrelix.dottery.android.ui.get_points.ads;

public interface AdCallback {

    void onAdWatched();

    void onAdCanceled();

    void onAdFinishedWithError();

    void onAdIsNotAvailable(AdNetwork adType);
}
