package com.solrelix.dottery.android.api.model;

/**
 * Plain key and value holder with no behaviour of its own.
 */
public class TextPair {
    public String key;
    public String value;
}
