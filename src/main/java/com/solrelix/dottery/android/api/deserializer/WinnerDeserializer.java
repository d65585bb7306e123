/*
 * Maps a root object's required "winner_name" and "image_url" strings onto a TextPair; if either
 * key is missing, get returns null and the read throws.
 */
package com.solrelix.dottery.android.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solrelix.dottery.android.api.model.TextPair;

import java.lang.reflect.Type;

/**
 * Reads the winner's name and image path.
 */
public class WinnerDeserializer implements JsonDeserializer<TextPair> {
    @Override
    public TextPair deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        TextPair pair = new TextPair();

        JsonObject rootObject = json.getAsJsonObject();

        pair.winnerName = rootObject.get("winner_name").getAsString();
        // The image value is stored exactly as given, with no host prefix added.
        pair.imagePath = rootObject.get("image_url").getAsString();

        return pair;
    }
}
