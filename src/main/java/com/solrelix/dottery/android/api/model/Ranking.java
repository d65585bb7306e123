package com.solrelix.dottery.android.api.model;

/**
 * Single rank value with no behaviour of its own.
 */
public class Ranking {
    public int rank;
}
