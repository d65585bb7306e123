/*
 * Serializable, read-only description of one offer: identity, text, links, payout and amount,
 * media and targeting fields, plus two redirect flags. All values arrive through the single
 * constructor and are exposed only through getters, so an Offer, together with its Category, can
 * be passed whole wherever a Serializable is needed.
 */
package com.veldavex.sdk.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Offer implements Serializable {

    /**
     * Simple class name, "Offer", usable as a log tag.
     */
    public static final String TAG = Offer.class.getSimpleName();
    private long serverId;
    private Category category;
    private String name;
    private String description;
    private String previewUrl;
    private String url;
    private double payout;
    private double amount;
    private String imageUrl;
    /**
     * Held by reference: the list passed to the constructor is the same object getCountries
     * returns, so a change made through either side shows in the other.
     */
    private ArrayList<String> countries;
    private String platform;
    private String device;
    private String callToAction;
    private String videoUrl;
    private boolean cpvAutoRedirect;
    private boolean rvAutoRedirect;
    private String bannerUrl;

    /**
     * Parameter order differs from field order, with category coming after platform, and every
     * argument is stored as given, with no null checks and no range checks on payout or amount.
     */
    public Offer(long serverId, String name, String description, String previewUrl, String url, double payout,
                 double amount, String imageUrl, ArrayList<String> countries, String platform,
                 Category category, String device, String callToAction,
                 String videoUrl, boolean cpvAutoRedirect, boolean rvAutoRedirect, String bannerUrl) {
        this.serverId = serverId;
        this.name = name;
        this.description = description;
        this.previewUrl = previewUrl;
        this.url = url;
        this.payout = payout;
        this.amount = amount;
        this.imageUrl = imageUrl;
        this.countries = countries;
        this.platform = platform;
        this.category = category;
        this.device = device;
        this.callToAction = callToAction;
        this.videoUrl = videoUrl;
        this.cpvAutoRedirect = cpvAutoRedirect;
        this.rvAutoRedirect = rvAutoRedirect;
        this.bannerUrl = bannerUrl;
    }

    public long getServerId() {
        return serverId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getUrl() {
        return url;
    }

    public double getPayout() {
        return payout;
    }

    public double getAmount() {
        return amount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<String> getCountries() {
        return countries;
    }

    public String getPlatform() {
        return platform;
    }

    public Category getCategory() {
        return category;
    }

    public String getDevice() {
        return device;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Both redirect flags are plain booleans set once in the constructor; nothing here ties them
     * to each other or to the URLs.
     */
    public boolean isCpvAutoRedirect() {
        return cpvAutoRedirect;
    }

    public boolean isRvAutoRedirect() {
        return rvAutoRedirect;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }
}
