/*
 * Carries a single point count and nothing else.
 */
package com.solrelix.dottery.android.api.model;

public class Score {
    public int points;
}
