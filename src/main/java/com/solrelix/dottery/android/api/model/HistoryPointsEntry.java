package com.solrelix.dottery.android.api.model;

/**
 * Points won, as a history row.
 */
public class HistoryPointsEntry extends ShopTimer {
}
