package com.solrelix.dottery.android.api.model;

/**
 * A top gifter: the user, their level and the points they gave; no behaviour of its own.
 */
public class Reward {
    public int points;
    public String firstName;
    public String lastName;
    public String imageUrl;
    public int userId;
    public int level;
}
