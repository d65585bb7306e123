/*
 * Wraps the integer "points" of a root object in a PointsValue, reading it the same way as
 * PointsDeserializer but for a different target type.
 */
package com.solrelix.dottery.android.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.solrelix.dottery.android.api.model.PointsValue;

import java.lang.reflect.Type;

public class PointsResponseDeserializer implements JsonDeserializer<PointsValue> {
    @Override
    public PointsValue deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        PointsValue pointsValue = new PointsValue();

        // A missing "points" key makes get return null, so getAsInt throws a NullPointerException
        // rather than a JsonParseException.
        pointsValue.points = json.getAsJsonObject().get("points").getAsInt();
        return pointsValue;
    }
}
