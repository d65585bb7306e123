package com.supersonic.sdk.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.supersonic.eventsmodule.LogEvent;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects an ad unit's events on the background looper and sends them to the events URL the
 * server names: at once for a top-priority event, else when enough have gathered. Each event is
 * tagged with the current placement and the session depth.
 */
public abstract class EventProcessor {

    /**
     * One preferences file serves every processor; prefsKey prefixes each key with the subclass
     * name, so ad units do not overwrite each other.
     */
    private static final String PREFS = "supersonic_events";

    // the key of the placement in an event's data, the number of events sent together until the
    // server gives its own, and the placement before any event names one
    protected String placementKey;
    protected int totalEventsThreshold;
    protected String defaultStringPlacement;

    /**
     * Until this is set, events are gathered but never sent.
     */
    private volatile boolean hasServerResponse = false;
    private volatile boolean isEventsEnabled = true;
    private volatile String formatterType;
    private volatile String eventsUrl;
    private volatile int maxNumberOfEvents = 100;
    private volatile int backupThreshold;

    // touched only on the background looper
    private ArrayList<LogEvent> events;
    private String currentPlacement;
    private int sessionDepth;

    /**
     * Subclasses set totalEventsThreshold and defaultStringPlacement before calling this, since
     * both are copied here; the server's threshold later replaces the copy.
     */
    protected void initState() {
        events = new ArrayList<LogEvent>();
        currentPlacement = defaultStringPlacement;
        sessionDepth = 1;
        backupThreshold = totalEventsThreshold;
    }

    /**
     * Takes up the format and URL the last session was given, until the server gives new ones.
     */
    public void start(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The current value is the default, so a key never saved leaves the field as it was.
        formatterType = prefs.getString(prefsKey("type"), formatterType);
        eventsUrl = prefs.getString(prefsKey("url"), eventsUrl);
    }

    public void setFormatterType(String formatterType, Context context) {
        this.formatterType = formatterType;
        save(context, "type", formatterType);
    }

    public void setEventsUrl(String eventsUrl, Context context) {
        this.eventsUrl = eventsUrl;
        save(context, "url", eventsUrl);
    }

    public void setMaxNumberOfEvents(int maxNumberOfEvents) {
        this.maxNumberOfEvents = maxNumberOfEvents;
    }

    public void setBackupThreshold(int backupThreshold) {
        this.backupThreshold = backupThreshold;
    }

    public void setIsEventsEnabled(boolean isEventsEnabled) {
        this.isEventsEnabled = isEventsEnabled;
    }

    public void setHasServerResponse(boolean hasServerResponse) {
        this.hasServerResponse = hasServerResponse;
    }

    public void log(final LogEvent event) {
        // Returns at once; the events list, placement and depth are touched only on the looper, so
        // they need no lock.
        BackgroundLooper.getLooper().post(new Runnable() {
            @Override
            public void run() {
                process(event);
            }
        });
    }

    protected String getProviderNameForEvent(LogEvent event) {
        return event.getAdditionalData().optString("provider");
    }

    protected abstract boolean shouldExtractCurrentPlacement(LogEvent event);

    protected abstract boolean shouldIncreaseSessionDepth(LogEvent event);

    protected abstract boolean isTopPriorityEvent(LogEvent event);

    private String prefsKey(String name) {
        return getClass().getSimpleName() + "." + name;
    }

    private void save(Context context, String name, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(prefsKey(name), value).apply();
    }

    private void process(LogEvent event) {
        if (!isEventsEnabled) {
            return;
        }
        if (shouldExtractCurrentPlacement(event)) {
            // An event lacking the key resets the placement to the default rather than keeping the
            // previous one.
            currentPlacement = event.getAdditionalData().optString(placementKey, defaultStringPlacement);
        }
        if (shouldIncreaseSessionDepth(event)) {
            sessionDepth++;
        }
        try {
            event.getAdditionalData().put("placement", currentPlacement).put("sessionDepth", sessionDepth);
        } catch (JSONException e) {
        }
        events.add(event);
        // The oldest events go first: with a maximum of 100, adding the 101st drops the first.
        while (events.size() > maxNumberOfEvents) {
            events.remove(0);
        }
        // With a threshold of 3, the third gathered event triggers a send; a top-priority event
        // sends whatever has gathered at once.
        if (hasServerResponse && !TextUtils.isEmpty(eventsUrl)
                && (isTopPriorityEvent(event) || events.size() >= backupThreshold)) {
            // Sending runs on the looper itself, so a slow server delays later events by up to the
            // two 15-second timeouts.
            send();
        }
    }

    /**
     * POSTs the gathered events as {"type": format, "events": [...]}; they are kept for the next
     * try unless the server takes them.
     */
    private void send() {
        HttpURLConnection connection = null;
        try {
            JSONArray data = new JSONArray();
            for (LogEvent event : events) {
                data.put(event.toJSON());
            }
            byte[] body = new JSONObject().put("type", formatterType).put("events", data).toString().getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(eventsUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Any 2xx status clears the list; another status or an exception keeps the events to
            // go out with the next send.
            if (connection.getResponseCode() / 100 == 2) {
                events.clear();
            }
        } catch (Exception e) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
