package com.solrelix.dottery.android.api.model;

/**
 * An item won, as a history row.
 */
public class HistoryItemEntry extends ShopItem {
}
