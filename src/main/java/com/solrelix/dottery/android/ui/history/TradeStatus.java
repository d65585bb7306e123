/*
 * Trade states; an entry's int status is this ordinal, so order matters.
 */
package com.solrelix.dottery.android.ui.history;

public enum TradeStatus {
    ADDED,
    NO_TRADE_URL,
    CHECK_EMAIL,
    SENT,
    ERROR_OCCURED,
    EXPIRED,
    CANCELED,
    DECLINED,
    DELIVERED,
    EXCHANGE
}
