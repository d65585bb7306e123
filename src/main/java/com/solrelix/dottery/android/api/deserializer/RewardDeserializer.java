/*
 * Gson calls deserialize with one reward object and gets back a new Notice filled from its points,
 * type, title and code members.
 */
package com.solrelix.dottery.android.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solrelix.dottery.android.api.model.Notice;

import java.lang.reflect.Type;

/**
 * Maps a reward payload onto Notice, each member onto the field of its name.
 */
public class RewardDeserializer implements JsonDeserializer<Notice> {

    @Override
    public Notice deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext jContext) throws JsonParseException {
        Notice notice = new Notice();

        JsonObject jsonObject = json.getAsJsonObject();

        // points must be numeric, and all four members must be present and non-null, since a
        // missing one makes get return null and the read fail.
        notice.points = jsonObject.get("points").getAsInt();
        notice.type = jsonObject.get("type").getAsString();
        notice.title = jsonObject.get("title").getAsString();
        notice.code = jsonObject.get("code").getAsString();

        return notice;
    }

}
