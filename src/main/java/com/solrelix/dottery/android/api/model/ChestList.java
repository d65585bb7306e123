/*
 * Wraps the chests of one response in a list that starts empty rather than null.
 */
package com.solrelix.dottery.android.api.model;

import java.util.ArrayList;

public class ChestList {
    public ArrayList<ChestItem> chests = new ArrayList<>();
}
