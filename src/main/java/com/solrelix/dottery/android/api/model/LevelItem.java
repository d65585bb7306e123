package com.solrelix.dottery.android.api.model;

import com.solrelix.dottery.android.model.ChestEntry;
import com.solrelix.dottery.android.realm.model.Level;

/**
 * Pairs a Level with one ChestEntry and its position.
 */
public class LevelItem {
    public Level level;
    public ChestEntry item;
    public int position;
}
