/*
 * Gson calls deserialize with one settings object and gets back a new Options holding three
 * boolean flags and a gift URL string.
 */
package com.solrelix.dottery.android.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solrelix.dottery.android.api.model.Options;

import java.lang.reflect.Type;

/**
 * Maps a settings payload onto Options, each member onto the field of its name.
 */
public class AppSettingsDeserializer implements JsonDeserializer<Options> {

    @Override
    public Options deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext jContext) throws JsonParseException {
        Options options = new Options();

        // Throws if the payload is not a JSON object.
        JsonObject jsonObject = json.getAsJsonObject();

        // All four members must be present and non-null, because get returns null for a missing
        // member and the getAs call then fails.
        options.emailSignUp = jsonObject.get("email_sign_up").getAsBoolean();
        options.rateUsPopup = jsonObject.get("rate_us_popup").getAsBoolean();
        options.enterCode = jsonObject.get("enter_code").getAsBoolean();
        options.giftUrl = jsonObject.get("gift_url").getAsString();

        return options;
    }

}
