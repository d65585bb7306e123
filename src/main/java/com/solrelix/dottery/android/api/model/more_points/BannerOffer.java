/*
 * Holds a banner offer with a sku, a price string, an image and discount text. Unlike the other
 * Offer classes, it returns the stored price rather than the free label. Points and time-left text
 * follow the same rules as the other offers.
 */
package com.solrelix.dottery.android.api.model.more_points;

import android.content.Context;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.util.DateTimeUtils;

public class BannerOffer implements Offer {
    public OfferType type;
    public String title;
    public String sku;
    public String description;
    public String actionName;
    public String price;
    public int points;
    public boolean featured;
    public String imageUrl;
    public long availableAfter;
    public String discountInfo;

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
        return price;
    }

    @Override
    public String getPoints() {
        // A count of 0 is shown as the literal "X" instead of a number; for example, 0 gives "X"
        // and 150 gives "150".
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
        // Places actionName first and the MORE_POINTS countdown second into text_format_action,
        // the same way SimpleOffer, OfferItem and VideoOffer do.
        return context.getString(R.string.text_format_action, actionName, text);
    }

    @Override
    public boolean isFeatured() {
        return featured;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDiscountInfo() {
        return discountInfo;
    }
}
