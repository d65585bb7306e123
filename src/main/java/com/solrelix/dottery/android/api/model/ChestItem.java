/*
 * Holds one chest and turns its unlock time into button text. getButtonText shows the bare
 * buttonLabel when availableAfter is 0, and otherwise formats buttonLabel together with the
 * CHEST-style time left through text_format_action.
 */
package com.solrelix.dottery.android.api.model;

import android.content.Context;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.realm.model.Hero;
import com.solrelix.dottery.android.ui.util.DateTimeUtils;

public class ChestItem {
    public int points;
    public String rarity;
    public String title;
    public String iconUrl;
    public String description;
    public Hero hero;
    public int id;
    public long availableAfter; //timestamp
    public String buttonLabel;

    private String buildTimeLeftText(Context context) {
        String text = DateTimeUtils.getTimeLeft(context, availableAfter, DateTimeUtils.TimeLeftStyle.CHEST);
        return context.getString(R.string.text_format_action, buttonLabel, text);
    }

    public String getButtonText(Context context) {
        // A value of 0 skips building any time-left text, so DateTimeUtils is never called for it.
        return availableAfter == 0 ? buttonLabel : buildTimeLeftText(context);
    }
}
