package com.solrelix.dottery.android.api.model;

/**
 * An item won, as a history row: title is the item's name, subtitle its hero, availableAfter the
 * time it was won, label the status message, level the status and count the lottery id.
 */
public class HistoryItemEntry extends ShopItem {
}
