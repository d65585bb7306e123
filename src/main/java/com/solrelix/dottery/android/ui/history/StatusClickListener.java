package com.solrelix.dottery.android.ui.history;

/**
 * Receives a TradeStatus ordinal for the tapped status.
 */
public interface StatusClickListener {
    void onStatusClick(int status);
}
