/*
 * Supplies one shared tracker whose settings and event-id rules drive the inherited
 * EventProcessor: ids 2 and 10 carry a placement, id 6 deepens the session, and the constructor
 * sets a threshold of 3 events with "RV" as the default placement.
 */
package com.supersonic.sdk.events;

import com.supersonic.eventsmodule.LogEvent;

public class SessionEventTracker extends EventProcessor {
    private static SessionEventTracker instance;

    private SessionEventTracker() {
        placementKey = "outcome";
        totalEventsThreshold = 3;
        defaultStringPlacement = "RV";
    }

    /**
     * Synchronized, so two threads calling first at once share one instance.
     */
    public static synchronized SessionEventTracker getInstance() {
        if (instance == null) {
            instance = new SessionEventTracker();
            instance.initState();
        }

        return instance;
    }

    @Override
    protected boolean shouldExtractCurrentPlacement(LogEvent event) {
        return (event.getEventId() == 2 || event.getEventId() == 10);
    }

    @Override
    protected boolean shouldIncreaseSessionDepth(LogEvent event) {
        return (event.getEventId() == 6);
    }

    @Override
    protected boolean isTopPriorityEvent(LogEvent event) {
        // Because && binds tighter than ||, id 6 is always top priority, while ids 1 and 15 count
        // only when the provider is "Mediation".
        return (event.getEventId() == 6 || (event.getEventId() == 1 || event.getEventId() == 15) && "Mediation".equals(getProviderNameForEvent(event)));
    }
}
