/*
 * Lists the three ranking periods the gifter tabs offer, each with its tab title string, a day
 * count for the request and a header string.
 */
package com.solrelix.dottery.android.ui.gifters;

import com.solrelix.dottery.android.R;

public enum GiftersFilter {

    WEEK(R.string.text_this_week,7,R.string.text_this_week_header),
    MONTH(R.string.text_this_month,30,R.string.text_this_month_header),
    // No day limit for the all-time list
    ALL(R.string.text_all_time,null,R.string.text_all_time_header);

    private int tabTitle;
    /**
     * Boxed so that ALL can carry null; it is passed as is to the gifter request.
     */
    private Integer daysPastCount;
    private int tabHeader;

    GiftersFilter(int tabTitle, Integer daysPastCount, int tabHeader) {
        this.tabTitle = tabTitle;
        this.daysPastCount = daysPastCount;
        this.tabHeader = tabHeader;
    }

    public int getTabTitle() {
        return tabTitle;
    }

    public Integer getDaysPastCount() {
        return daysPastCount;
    }

    public int getTabHeader() {
        return tabHeader;
    }
}
