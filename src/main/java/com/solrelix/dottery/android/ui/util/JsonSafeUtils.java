/*
 * Reads Gson elements without throwing on absence. A missing element or JSON null maps to a
 * default of null, "" or 0. Other elements still go through Gson's getAs conversions, which can
 * throw, for example, on arrays.
 */
package com.solrelix.dottery.android.ui.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public class JsonSafeUtils {

    public static String getStringSafely(JsonElement property) {
        if(property == null || property == JsonNull.INSTANCE)
            return null;
        else
            return property.getAsString();
    }

    public static String getStringOrEmptyStringIfNull(JsonElement property) {
        if(property == null || property == JsonNull.INSTANCE)
            return "";
        else
            return property.getAsString();
    }

    public static JsonObject getObjectSafely(JsonObject object, String property) {
        // Also returns null when the property exists but is an array, a primitive or JSON null;
        // object itself must not be null.
        if(object.get(property) == null || !object.get(property).isJsonObject())
            return null;
        else
            return object.get(property).getAsJsonObject();
    }

    public static int getIntSafely(JsonElement property) {
        // A missing value and an explicit 0 both return 0, so callers cannot tell them apart.
        if(property == null || property == JsonNull.INSTANCE)
            return 0;
        else
            return property.getAsInt();
    }
}
