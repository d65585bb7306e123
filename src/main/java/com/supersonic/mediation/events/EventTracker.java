/*
 * A single EventTracker instance, built on first use, handles the interstitial's events. It sets
 * inherited settings and treats only event 23 as special for placement, session depth and
 * priority.
 */
package com.supersonic.mediation.events;

import com.supersonic.eventsmodule.LogEvent;
import com.supersonic.sdk.events.EventProcessor;

/**
 * The interstitial ad unit's events; a show (event 23) names the placement, deepens the session
 * and is sent at once.
 */
public class EventTracker extends EventProcessor {
    private static EventTracker instance;

    /**
     * Sets inherited fields before initState runs, so that setup sees these values.
     */
    private EventTracker() {
        placementKey = "placement";
        totalEventsThreshold = 3;
        defaultStringPlacement = "IS";
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances or run initState twice.
     */
    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
            instance.initState();
        }
        return instance;
    }

    @Override
    protected boolean shouldExtractCurrentPlacement(LogEvent event) {
        return event.getEventId() == 23;
    }

    @Override
    protected boolean shouldIncreaseSessionDepth(LogEvent event) {
        return event.getEventId() == 23;
    }

    @Override
    protected boolean isTopPriorityEvent(LogEvent event) {
        return event.getEventId() == 23;
    }
}
