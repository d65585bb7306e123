package com.solrelix.dottery.android.api.model;

/**
 * Plain reward fields with no behaviour of its own.
 */
public class Reward {
    public int level;
    public String title;
    public String description;
    public String imageUrl;
    public int amount;
    public int quantity;
}
