package com.solrelix.dottery.android.api.model;

import com.solrelix.dottery.android.model.ChestEntry;
import com.solrelix.dottery.android.realm.model.Level;

/**
 * What opening a chest gave: the user's Level, the won ChestEntry and, for an item, its id.
 */
public class LevelItem {
    public Level level;
    public ChestEntry item;
    public int wonItemId;
}
