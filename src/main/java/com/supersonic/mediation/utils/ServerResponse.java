package com.supersonic.mediation.utils;

import android.content.Context;
import android.text.TextUtils;

import com.supersonic.mediation.model.InterstitialPlacement;
import com.supersonic.mediation.model.OfferwallPlacement;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The configuration the SDK's server sends for an app key and user, parsed from its JSON:
 * <pre>
 * {"configurations": {
 *   "application": {"logger": {"publisher": 1, "console": 1, "server": 3}},
 *   "rewardedVideo": {"events": EVENTS},
 *   "interstitial": {"placements": [{"name": "...", "default": true}], "events": EVENTS},
 *   "offerwall": {"placements": [...], "url": "offer wall page", "creditsUrl": "user's credits"}}}
 * EVENTS: {"enabled": true, "type": "...", "url": "...", "maxNumberOfEvents": 100, "backupThreshold": 3}
 * </pre>
 */
public class ServerResponse {

    private final Context context;
    private final String appKey;
    private final String userId;
    private final String response;
    private Configurations configurations;

    public ServerResponse(Context context, String appKey, String userId, String response) {
        this.context = context;
        this.appKey = appKey;
        this.userId = userId;
        this.response = response;
        try {
            configurations = new Configurations(new JSONObject(response).getJSONObject("configurations"));
        } catch (JSONException e) {
            configurations = null;
        }
    }

    public ServerResponse(ServerResponse other) {
        this(other.context, other.appKey, other.userId, other.response);
    }

    /**
     * Null asks for every ad unit; "Offerwall", "Interstitial" or "Rewarded Video" for that one.
     */
    public boolean isValidResponse(String adUnit) {
        if (configurations == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(userId)
                || configurations.application == null) {
            return false;
        }
        boolean offerwall = configurations.offerwall != null;
        boolean interstitial = configurations.interstitial != null;
        boolean rewardedVideo = configurations.rewardedVideo != null;
        if (adUnit == null) {
            return offerwall && interstitial && rewardedVideo;
        }
        return "Offerwall".equals(adUnit) ? offerwall : "Interstitial".equals(adUnit) ? interstitial : rewardedVideo;
    }

    public Configurations getConfigurations() {
        return configurations;
    }

    /**
     * The form AdsController keeps on the device and reads back as the cached configuration.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("appKey", appKey).put("userId", userId).put("response", response);
        } catch (JSONException e) {
        }
        return json.toString();
    }

    private static Set<String> placementNames(JSONObject adUnit, String[] defaultName) {
        Set<String> names = new HashSet<String>();
        JSONArray placements = adUnit.optJSONArray("placements");
        for (int i = 0; placements != null && i < placements.length(); i++) {
            JSONObject placement = placements.optJSONObject(i);
            String name = placement.optString("name");
            names.add(name);
            if (placement.optBoolean("default")) {
                defaultName[0] = name;
            }
        }
        return names;
    }

    public static class Configurations {
        private final ApplicationConfigurations application;
        private final RewardedVideoConfigurations rewardedVideo;
        private final InterstitialConfigurations interstitial;
        private final OfferwallConfigurations offerwall;

        Configurations(JSONObject json) {
            JSONObject section = json.optJSONObject("application");
            application = section == null ? null : new ApplicationConfigurations(section);
            section = json.optJSONObject("rewardedVideo");
            rewardedVideo = section == null ? null : new RewardedVideoConfigurations(section);
            section = json.optJSONObject("interstitial");
            interstitial = section == null ? null : new InterstitialConfigurations(section);
            section = json.optJSONObject("offerwall");
            offerwall = section == null ? null : new OfferwallConfigurations(section);
        }

        public ApplicationConfigurations getApplicationConfigurations() {
            return application;
        }

        public RewardedVideoConfigurations getRewardedVideoConfigurations() {
            return rewardedVideo;
        }

        public InterstitialConfigurations getInterstitialConfigurations() {
            return interstitial;
        }

        public OfferwallConfigurations getOfferwallConfigurations() {
            return offerwall;
        }
    }

    public static class ApplicationConfigurations {
        private final LoggerConfigurations logger;

        ApplicationConfigurations(JSONObject json) {
            logger = new LoggerConfigurations(json.optJSONObject("logger"));
        }

        public LoggerConfigurations getLoggerConfigurations() {
            return logger;
        }
    }

    /**
     * Levels of the three log outputs; an output missing from the JSON logs errors only.
     */
    public static class LoggerConfigurations {
        private final JSONObject levels;

        LoggerConfigurations(JSONObject json) {
            levels = json == null ? new JSONObject() : json;
        }

        public int getPublisherLoggerLevel() {
            return levels.optInt("publisher", 3);
        }

        public int getConsoleLoggerLevel() {
            return levels.optInt("console", 3);
        }

        public int getServerLoggerLevel() {
            return levels.optInt("server", 3);
        }
    }

    public static class EventsConfigurations {
        private final JSONObject events;

        EventsConfigurations(JSONObject json) {
            events = json == null ? new JSONObject() : json;
        }

        public boolean isEventsEnabled() {
            return events.optBoolean("enabled");
        }

        public String getEventsType() {
            return events.optString("type");
        }

        public String getEventsURL() {
            return events.optString("url");
        }

        public int getMaxNumberOfEvents() {
            return events.optInt("maxNumberOfEvents", 100);
        }

        public int getEventsBackupThreshold() {
            return events.optInt("backupThreshold", 1);
        }
    }

    public static class RewardedVideoConfigurations {
        private final EventsConfigurations events;

        RewardedVideoConfigurations(JSONObject json) {
            events = new EventsConfigurations(json.optJSONObject("events"));
        }

        public EventsConfigurations getRewardedVideoEventsConfigurations() {
            return events;
        }
    }

    public static class InterstitialConfigurations {
        private final EventsConfigurations events;
        private final Set<String> placements;
        private final String[] defaultPlacement = new String[1];

        InterstitialConfigurations(JSONObject json) {
            events = new EventsConfigurations(json.optJSONObject("events"));
            placements = placementNames(json, defaultPlacement);
        }

        public EventsConfigurations getInterstitialEventsConfigurations() {
            return events;
        }

        /**
         * Null for a name the configuration does not hold.
         */
        public InterstitialPlacement getInterstitialPlacement(String placementName) {
            return placements.contains(placementName) ? new InterstitialPlacement(placementName) : null;
        }

        public InterstitialPlacement getDefaultInterstitialPlacement() {
            return getInterstitialPlacement(defaultPlacement[0]);
        }
    }

    public static class OfferwallConfigurations {
        private final String offerwallURL;
        private final String creditsURL;
        private final Set<String> placements;
        private final String[] defaultPlacement = new String[1];

        OfferwallConfigurations(JSONObject json) {
            offerwallURL = json.optString("url");
            creditsURL = json.optString("creditsUrl");
            placements = placementNames(json, defaultPlacement);
        }

        public String getOfferwallURL() {
            return offerwallURL;
        }

        public String getCreditsURL() {
            return creditsURL;
        }

        /**
         * Null for a name the configuration does not hold.
         */
        public OfferwallPlacement getOfferwallPlacement(String placementName) {
            return placements.contains(placementName) ? new OfferwallPlacement(placementName) : null;
        }

        public OfferwallPlacement getDefaultOfferwallPlacement() {
            return getOfferwallPlacement(defaultPlacement[0]);
        }
    }
}
