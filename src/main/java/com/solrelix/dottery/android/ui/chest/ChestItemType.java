/*
 * Row kinds of the chest list; an unknown ordinal maps to Chest.
 */
package com.solrelix.dottery.android.ui.chest;

public enum ChestItemType {
    WinnersList, Chest;

    public static ChestItemType findItemType(int ordinal) {
        for (ChestItemType type : values()) {
            if (type.ordinal() == ordinal) return type;
        }
        return Chest;
    }
}
