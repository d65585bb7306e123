/*
 * Reward states; each ordinal is the integer status code that history rows carry.
 */
package com.solrelix.dottery.android.ui.history;

public enum RewardStatus {
    ACTIVE,
    WAITING,
    SEND_ITEM,
    MISSED,
    CLOSED,
    SENT,
    ERROR_OCCURED,
    CANCELED,
    DECLINED
}
