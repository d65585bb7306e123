/*
 * Turns a sign-in reply into a SignInResponse, taking the access token from the top level and the
 * leader id from the nested user object.
 */
package com.solrelix.dottery.android.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solrelix.dottery.android.api.model.SignInResponse;
import com.solrelix.dottery.android.ui.util.JsonSafeUtils;

import java.lang.reflect.Type;

public class SignInResponseDeserializer implements JsonDeserializer<SignInResponse> {
    @Override
    public SignInResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();

        SignInResponse signInResponse = new SignInResponse();

        // The user member must exist as a JSON object; if it is missing or of another type, the
        // call fails before any field is set.
        final JsonObject userJson = jsonObject.get("user").getAsJsonObject();

        signInResponse.accessToken = JsonSafeUtils.getStringSafely(jsonObject.get("access_token"));
        signInResponse.leaderId = JsonSafeUtils.getIntSafely(userJson.get("leader_id"));

        return signInResponse;
    }
}
