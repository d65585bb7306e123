package com.solrelix.dottery.android.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solrelix.dottery.android.api.model.Ranking;

import java.lang.reflect.Type;

/**
 * Reads only the "points" member, storing it as the promo code's points; every other member of the
 * object is ignored.
 */
public class PromocodeDeserializer implements JsonDeserializer<Ranking> {

    @Override
    public Ranking deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext jContext) throws JsonParseException {
        // Only points is set; every other field of Ranking keeps its default value.
        Ranking ranking = new Ranking();

        // getAsJsonObject throws IllegalStateException when the answer is not an object, for
        // example an array.
        JsonObject jsonObject = json.getAsJsonObject();

        // A missing "points" key throws; a non-numeric value makes getAsInt throw as well.
        ranking.points = jsonObject.get("points").getAsInt();

        return ranking;
    }

}
