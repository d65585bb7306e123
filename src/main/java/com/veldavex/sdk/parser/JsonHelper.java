/*
 * Null-tolerant lookups on org.json objects. The text overload parses the raw string and hands off
 * to the object overload, and parse failures are logged and reported as null rather than thrown.
 */
package com.veldavex.sdk.parser;

import com.veldavex.sdk.util.Logger;

import org.json.JSONObject;

public class JsonHelper {
    public JsonHelper() {
    }

    public String parseStringValue(String jsonStr, String attrName) {
        String result = null;

        if (jsonStr != null) {
            try {
                result = parseStringValue(new JSONObject(jsonStr), attrName);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return result;
    }

    public String parseStringValue(JSONObject json, String attrName) {
        String result = null;

        if (json != null) {
            try {
                result = json.optString(attrName);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return result;
    }

    public JSONObject getSection(JSONObject json, String sectionName) {
        JSONObject resp = null;
        if (json != null) {
            // This is null when the key is absent or its value is not an object, so callers must
            // check the result before using it.
            resp = json.optJSONObject(sectionName);
        }
        return resp;
    }
}
