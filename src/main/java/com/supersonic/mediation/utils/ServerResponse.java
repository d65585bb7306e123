/*
 * Parses the server's configuration JSON once, in the constructor, into one object for each
 * section. If the text is not JSON or has no "configurations" object, the parsed result is null
 * and every validity check fails. The copy constructor parses the same raw text again, so the copy
 * gets its own section objects. toString wraps the key, the user and the raw text, which
 * AdsController saves and can later hand back to this constructor. Within a section, lookups fall
 * back to defaults rather than fail when fields are missing.
 */
package com.supersonic.mediation.utils;

import android.content.Context;
import android.text.TextUtils;

import com.supersonic.ads.model.Reward;
import com.supersonic.mediation.model.AdapterConfig;
import com.supersonic.mediation.model.InterstitialPlacement;
import com.supersonic.mediation.model.OfferwallPlacement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The configuration the SDK's server sends for an app key and user, parsed from its JSON:
 * <pre>
 * {"configurations": {
 *   "application": {"logger": {"publisher": 1, "console": 1, "server": 3}},
 *   "rewardedVideo": {"placements": [{"name": "...", "default": true, "rewardName": "...", "rewardAmount": 5}],
 *                     "providers": ["Name"], "events": EVENTS},
 *   "interstitial": {"placements": [{"name": "...", "default": true, "cap": 3}], "providers": [...],
 *                    "events": EVENTS},
 *   "offerwall": {"placements": [...], "url": "offer wall page", "creditsUrl": "user's credits"}}}
 * EVENTS: {"enabled": true, "type": "...", "url": "...", "maxNumberOfEvents": 100, "backupThreshold": 3}
 * </pre>
 */
public class ServerResponse {

    /**
     * Kept so that the copy constructor and toString can rebuild or save the response.
     */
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
            // getJSONObject throws when "configurations" is missing or is not an object, and so
            // does a body that is not JSON. The catch turns both cases into a null configuration.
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
        // The key, the user and the application section must all be present whatever ad unit is
        // asked for.
        if (configurations == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(userId)
                || configurations.application == null) {
            return false;
        }
        boolean offerwall = configurations.offerwall != null;
        boolean interstitial = configurations.interstitial != null;
        boolean rewardedVideo = configurations.rewardedVideo != null;
        if (adUnit == null) {
            // Valid only when all three ad unit sections parsed.
            return offerwall && interstitial && rewardedVideo;
        }
        // Any name other than the two checked first falls to the rewarded video section; for
        // example, "Banner" gives the rewarded video result.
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
            // With org.json, putting a null value removes the key, so a null user leaves "userId"
            // out of the saved text.
            json.put("appKey", appKey).put("userId", userId).put("response", response);
        } catch (JSONException e) {
        }
        return json.toString();
    }

    public static class Configurations {
        private final ApplicationConfigurations application;
        private final RewardedVideoConfigurations rewardedVideo;
        private final InterstitialConfigurations interstitial;
        private final OfferwallConfigurations offerwall;

        Configurations(JSONObject json) {
            // optJSONObject gives null when the key is missing or its value is not an object, so
            // each such section stays null.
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
            // A missing logger object arrives as null, and LoggerConfigurations turns it into an
            // empty object.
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
            // An empty object makes each getter return its default.
            levels = json == null ? new JSONObject() : json;
        }

        public int getPublisherLoggerLevel() {
            // For example, {"publisher": 1} gives 1 here while console and server stay at 3.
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
            // A missing flag, or a missing events object, reads as false and turns events off.
            return events.optBoolean("enabled");
        }

        public String getEventsType() {
            // optString gives "" when the key is missing.
            return events.optString("type");
        }

        public String getEventsURL() {
            return events.optString("url");
        }

        public int getMaxNumberOfEvents() {
            // These defaults apply when the server leaves the key out: 100 events kept, and a send
            // after every single event.
            return events.optInt("maxNumberOfEvents", 100);
        }

        public int getEventsBackupThreshold() {
            return events.optInt("backupThreshold", 1);
        }
    }

    /**
     * What each ad unit's section holds: its placements by name with the default one's name, and
     * the adapters of the providers it names, in the order to ask them.
     */
    static class AdUnitConfigurations {
        /**
         * Keyed by the placement's name; if two placements share a name, the later one replaces
         * the earlier.
         */
        private final Map<String, JSONObject> placements = new HashMap<String, JSONObject>();
        /**
         * Stays null when no placement is marked default; when several are, the last one marked
         * wins.
         */
        String defaultPlacement;
        private final List<AdapterConfig> adapters = new ArrayList<AdapterConfig>();

        AdUnitConfigurations(JSONObject json) {
            JSONArray list = json.optJSONArray("placements");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject placement = list.optJSONObject(i);
                // optString gives "" for a placement with no name, so such a placement is stored
                // under "".
                placements.put(placement.optString("name"), placement);
                if (placement.optBoolean("default")) {
                    defaultPlacement = placement.optString("name");
                }
            }
            JSONArray providers = json.optJSONArray("providers");
            for (int i = 0; providers != null && i < providers.length(); i++) {
                // Kept in the same order as the server's list.
                adapters.add(new AdapterConfig(providers.optString(i)));
            }
        }

        /**
         * Null for a name the configuration does not hold.
         */
        JSONObject placement(String placementName) {
            return placements.get(placementName);
        }

        public List<AdapterConfig> getAdapterConfigs() {
            // Returns the field itself, so callers share this list.
            return adapters;
        }
    }

    public static class RewardedVideoConfigurations extends AdUnitConfigurations {
        private final EventsConfigurations events;

        RewardedVideoConfigurations(JSONObject json) {
            super(json);
            events = new EventsConfigurations(json.optJSONObject("events"));
        }

        public EventsConfigurations getRewardedVideoEventsConfigurations() {
            return events;
        }

        /**
         * The reward of the named placement, else of the default one; null when neither exists.
         */
        public Reward getPlacementReward(String placementName) {
            JSONObject placement = placement(placementName);
            if (placement == null) {
                // With no default placement this looks up null, which the map never holds as a
                // key, so the result is null.
                placement = placement(defaultPlacement);
            }
            // A missing amount reads as 0. For example, if "Home" is absent and the default is
            // "Main" with rewardAmount 5, the result is Main's reward, 5.
            return placement == null ? null : new Reward(placement.optString("rewardName"), placement.optInt("rewardAmount"));
        }
    }

    public static class InterstitialConfigurations extends AdUnitConfigurations {
        private final EventsConfigurations events;

        InterstitialConfigurations(JSONObject json) {
            super(json);
            events = new EventsConfigurations(json.optJSONObject("events"));
        }

        public EventsConfigurations getInterstitialEventsConfigurations() {
            return events;
        }

        /**
         * Null for a name the configuration does not hold. A placement without a cap has no limit.
         */
        public InterstitialPlacement getInterstitialPlacement(String placementName) {
            JSONObject placement = placement(placementName);
            // The placement is built with the name that was asked for, which matches the JSON name
            // because the map is keyed by that name.
            return placement == null ? null : new InterstitialPlacement(placementName, placement.optInt("cap", Integer.MAX_VALUE));
        }

        public InterstitialPlacement getDefaultInterstitialPlacement() {
            // Null when the configuration names no default placement.
            return getInterstitialPlacement(defaultPlacement);
        }
    }

    public static class OfferwallConfigurations extends AdUnitConfigurations {
        private final String offerwallURL;
        private final String creditsURL;

        OfferwallConfigurations(JSONObject json) {
            super(json);
            // Both addresses read as "" when the server leaves them out.
            offerwallURL = json.optString("url");
            creditsURL = json.optString("creditsUrl");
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
            // Only checks that the name exists, because an offerwall placement carries nothing but
            // its name.
            return placement(placementName) == null ? null : new OfferwallPlacement(placementName);
        }

        public OfferwallPlacement getDefaultOfferwallPlacement() {
            return getOfferwallPlacement(defaultPlacement);
        }
    }
}
