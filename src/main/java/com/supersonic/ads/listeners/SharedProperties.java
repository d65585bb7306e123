/*
 * Process-wide key/value store held in a single JSONObject: callers add entries one at a time or
 * from a Map, and read the whole object back. All access goes through synchronized methods on the
 * single instance, which is created lazily.
 */
package com.supersonic.ads.listeners;

import java.util.Map;

import org.json.JSONObject;

public class SharedProperties {

    private JSONObject json;
    private static SharedProperties instance;

    private SharedProperties() {
        json = new JSONObject();
    }

    public static synchronized SharedProperties getProperties() {

        if(instance == null)
            instance = new SharedProperties();

        return instance;
    }

    public synchronized void putKeys( Map<String,Object> keyValues ) {

        // A null map is ignored. Entries go through putKey one by one, so a key that is already
        // present is overwritten.
        if(keyValues == null) return;

        for (String key : keyValues.keySet()) {
            putKey( key, keyValues.get(key) );
        }
    }

    public synchronized void putKey( String key, Object obj ) {
        // Exceptions from JSONObject.put, such as those for non-finite numbers, are swallowed, so
        // that entry is skipped.
        try {
            json.put( key, obj );
        } catch (Exception ex) {}
    }

    /**
     * Returns the live object, not a copy, so callers see later puts.
     */
    public synchronized JSONObject toJSON() {
        return json;
    }
}
