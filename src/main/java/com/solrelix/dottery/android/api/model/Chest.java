package com.solrelix.dottery.android.api.model;

import com.solrelix.dottery.android.model.ChestEntry;

import java.util.ArrayList;

/**
 * A chest with its price in points and the rewards it may give.
 */
public class Chest {
    public int id;
    public String rarity;
    public int points;
    public String name;
    public String openButtonText;
    public String hero;
    public String imageUrl;
    /**
     * A Chest made with new starts with an empty list, not null.
     */
    public ArrayList<ChestEntry> rewards = new ArrayList<>();
}
