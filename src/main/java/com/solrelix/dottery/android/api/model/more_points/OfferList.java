/*
 * Groups the banner offers and the general offers of one response; both lists start empty.
 */
package com.solrelix.dottery.android.api.model.more_points;

import java.util.ArrayList;

public class OfferList {
    public ArrayList<BannerOffer> banners = new ArrayList<>();
    public ArrayList<Offer> offers = new ArrayList<>();
}
