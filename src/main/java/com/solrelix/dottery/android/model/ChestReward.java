package com.solrelix.dottery.android.model;

/**
 * Describes a reward whose amount lies between minCount and maxCount.
 */
public class ChestReward {

    public String title;
    public String description;
    public int minCount;
    public int maxCount;
    public String imageUrl;
}
