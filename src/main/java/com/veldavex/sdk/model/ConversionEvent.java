/*
 * Plain holder for an offer conversion, with the offer id, app id, publisher user id and event
 * name fixed at construction and no setters.
 */
package com.veldavex.sdk.model;

public class ConversionEvent {

    private long offerId;
    private String appId;
    private String pubId;
    private String pubUserId;
    private String eventName;

    /**
     * offerId is a long; the three strings are stored exactly as given, null included.
     */
    public ConversionEvent(long offerId, String appId, String pubUserId, String eventName) {
        this.offerId = offerId;
        this.appId = appId;
        this.pubUserId = pubUserId;
        this.eventName = eventName;
    }

    public long getOfferId() {
        return offerId;
    }

    public String getAppId() {
        return appId;
    }

    public String getPubId() {
        return pubId;
    }

    public String getPubUserId() {
        return pubUserId;
    }

    public String getEventName() {
        return eventName;
    }
}
