package com.solrelix.dottery.android.api.model;

/**
 * A promo code the user entered, with the points it gave; no behaviour of its own.
 */
public class Notice {
    public String type;
    public String title;
    public String code;
    public int points;
}
