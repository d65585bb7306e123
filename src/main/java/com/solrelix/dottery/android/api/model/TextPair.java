package com.solrelix.dottery.android.api.model;

/**
 * A chest winner of the winners feed: the image path and the winner's name.
 */
public class TextPair {
    public String imagePath;
    public String winnerName;
}
