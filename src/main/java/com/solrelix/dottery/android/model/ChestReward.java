package com.solrelix.dottery.android.model;

/**
 * The offer to exchange a won item: its texts, the points it gives, the seconds it stays open and
 * the label of its button.
 */
public class ChestReward {

    public String title;
    public String description;
    public int points;
    public int countdown;
    public String actionName;
}
