package com.solrelix.dottery.android.ui.history;

/**
 * Receives the ordinal of the tapped status: a TradeStatus in chest history, a RewardStatus in
 * lottery history.
 */
public interface StatusClickListener {
    void onStatusClick(int status);
}
