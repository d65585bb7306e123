/*
 * A plain holder for a single points count, with no parcelling.
 */
package com.solrelix.dottery.android.api.model;

public class PointsValue {
    public int points;
}
