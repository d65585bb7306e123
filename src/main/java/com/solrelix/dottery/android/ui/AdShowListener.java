/*
 * Callback for a request to show an ad; it takes no arguments.
 */
package com.solrelix.dottery.android.ui;

public interface AdShowListener {
    void onShowAd();
}
