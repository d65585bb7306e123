/*
 * Shared view of chest rewards, so each can report its kind.
 */
package com.solrelix.dottery.android.model;

import com.solrelix.dottery.android.ui.chest.RewardType;

public interface ChestEntry {
    RewardType getType();
}
