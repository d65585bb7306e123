/*
 * Pairs one page of ChestEntry items with its Pagination; unlike the other list wrappers, items
 * starts null.
 */
package com.solrelix.dottery.android.api.model;

import com.solrelix.dottery.android.model.ChestEntry;
import com.solrelix.dottery.android.model.Pagination;

import java.util.ArrayList;

public class PagedItems {

    public ArrayList<ChestEntry> items;
    public Pagination pagination;
}
