package com.solrelix.dottery.android.api.model;

/**
 * Points won, as a history row: openedAt is the points, availableAfter the time they were won,
 * label the status message, points the status and amount the lottery id.
 */
public class HistoryPointsEntry extends ShopTimer {
}
