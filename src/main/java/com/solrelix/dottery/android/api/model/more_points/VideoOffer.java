/*
 * Holds a video offer with a list of AdNetwork entries, presented through the common Offer
 * interface. Its price is always the free label, and 0 points shows as "X". Its time-left text is
 * actionName followed by the MORE_POINTS countdown.
 */
package com.solrelix.dottery.android.api.model.more_points;

import android.content.Context;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.get_points.ads.AdNetwork;
import com.solrelix.dottery.android.ui.util.DateTimeUtils;

import java.util.ArrayList;

/**
 * The ads list starts empty; the featured field is not used by isFeatured.
 */
public class VideoOffer implements Offer {
    /**
     * Nothing in this class reads the list; it is only carried for callers.
     */
    public ArrayList<AdNetwork> ads = new ArrayList<>();
    public OfferType type;
    public String title;
    public String description;
    public String actionName;
    public int points;
    public long availableAfter;
    public boolean featured;

    @Override
    public OfferType getType() {
        return type;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getPrice(Context context) {
        return context.getString(R.string.text_free);
    }

    @Override
    public String getPoints() {
        // For example, 25 gives "25" and 0 gives "X", the same rule the other offers use.
        return points == 0 ? "X" : String.valueOf(points);
    }

    @Override
    public String getActionName() {
        return actionName;
    }

    @Override
    public long getAvailableAfter() {
        return availableAfter;
    }

    @Override
    public String getTimeLeft(Context context) {
        String text = DateTimeUtils.getTimeLeft(context, availableAfter, DateTimeUtils.TimeLeftStyle.MORE_POINTS);
        // The text_format_action resource receives actionName first and the countdown second.
        return context.getString(R.string.text_format_action, actionName, text);
    }

    /**
     * Always false; the featured field is not consulted.
     */
    @Override
    public boolean isFeatured() {
        return false;
    }
}
