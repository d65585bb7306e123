package com.solrelix.dottery.android.api.model;

/**
 * Points a promo code gave, with no behaviour of its own.
 */
public class Ranking {
    public int points;
}
