package com.solrelix.dottery.android.api.model;

/**
 * Plain option flags and a locale string.
 */
public class Options {
    public boolean showAds;
    public boolean allowAlerts;
    public boolean darkMode;
    public String locale;
}
