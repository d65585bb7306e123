/*
 * Reads the required integer "points" from a root object into a Score; a non-object root or a
 * missing key throws.
 */
package com.solrelix.dottery.android.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.solrelix.dottery.android.api.model.Score;

import java.lang.reflect.Type;

public class PointsDeserializer implements JsonDeserializer<Score> {
    @Override
    public Score deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Score score = new Score();

        // A numeric string such as "12" is also accepted, because Gson's getAsInt parses primitive
        // strings.
        score.points = json.getAsJsonObject().get("points").getAsInt();
        return score;
    }
}
