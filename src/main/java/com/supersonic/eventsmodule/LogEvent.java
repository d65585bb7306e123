/*
 * Holds one analytics event, with its time taken when the object is built, and writes it out as
 * JSON under the keys eventId, timestamp and data.
 */
package com.supersonic.eventsmodule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event: its id, the time it happened and its additional data.
 */
public class LogEvent {

    private final int eventId;
    private final long timestamp;
    private final JSONObject additionalData;

    public LogEvent(int eventId, JSONObject additionalData) {
        this.eventId = eventId;
        this.timestamp = System.currentTimeMillis();
        // A null argument becomes an empty object, so getAdditionalData and toJSON never see null.
        this.additionalData = additionalData == null ? new JSONObject() : additionalData;
    }

    public int getEventId() {
        return eventId;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject().put("eventId", eventId).put("timestamp", timestamp).put("data", additionalData);
    }
}
