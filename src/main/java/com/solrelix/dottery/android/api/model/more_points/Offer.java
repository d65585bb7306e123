/*
 * Gives BannerOffer, OfferItem, SimpleOffer and VideoOffer one shared type, which OfferList uses
 * for its offers list.
 */
package com.solrelix.dottery.android.api.model.more_points;

import android.content.Context;

public interface Offer {
    OfferType getType();
    String getTitle();
    String getDescription();
    String getPrice(Context context);
    String getPoints();
    String getActionName();
    String getTimeLeft(Context context);
    long getAvailableAfter();
    boolean isFeatured();
}
