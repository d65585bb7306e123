package com.solrelix.dottery.android.api.model;

/**
 * Plain notice fields with no behaviour of its own.
 */
public class Notice {
    public String title;
    public String body;
    public String link;
    public int priority;
}
