/*
 * Turns a profile reply into a UserProfileResponse: flat members go onto fields of matching
 * meaning, the nested level object becomes a Level set through its realmSet$ accessors, and the
 * abtest object is handed to ABTesting.parseAbTestingJson. The avatar path is joined to a fixed
 * backend base address.
 */
package com.solrelix.dottery.android.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solrelix.dottery.android.api.model.UserProfileResponse;
import com.solrelix.dottery.android.model.ABTesting;
import com.solrelix.dottery.android.realm.model.Level;
import com.solrelix.dottery.android.ui.util.JsonSafeUtils;

import java.lang.reflect.Type;

public class UserProfileResponseDeserializer implements JsonDeserializer<UserProfileResponse> {
    @Override
    public UserProfileResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        final JsonObject jsonObject = json.getAsJsonObject();

        UserProfileResponse userProfileResponse = new UserProfileResponse();

        userProfileResponse.id = JsonSafeUtils.getIntSafely(jsonObject.get("id"));
        userProfileResponse.firstName = JsonSafeUtils.getStringSafely(jsonObject.get("first_name"));
        userProfileResponse.lastName = JsonSafeUtils.getStringOrEmptyStringIfNull(jsonObject.get("last_name"));
        userProfileResponse.steamId = JsonSafeUtils.getStringSafely(jsonObject.get("steam_id"));
        userProfileResponse.email = JsonSafeUtils.getStringSafely(jsonObject.get("email"));
        userProfileResponse.referralCode = JsonSafeUtils.getStringSafely(jsonObject.get("referral_code"));
        userProfileResponse.leaderId = JsonSafeUtils.getIntSafely(jsonObject.get("leader_id"));
        // points and available_points are read with plain getAsInt, so both must be present and
        // numeric.
        userProfileResponse.points = jsonObject.get("points").getAsInt();
        userProfileResponse.availablePoints = jsonObject.get("available_points").getAsInt();
        userProfileResponse.avatarUrl = "http://backend.example/" + JsonSafeUtils.getStringSafely(jsonObject.get("avatar_x4_url"));

        // The level object must be present; its current_experience, max_experience and value
        // members fill currentXp, maxXp and value.
        JsonObject levelJsonObject = jsonObject.getAsJsonObject("level");

        Level level = new Level();
        level.realmSet$currentXp(levelJsonObject.get("current_experience").getAsInt());
        level.realmSet$maxXp(levelJsonObject.get("max_experience").getAsInt());
        level.realmSet$value(levelJsonObject.get("value").getAsInt());
        userProfileResponse.level = level;

        ABTesting abTesting = new ABTesting();
        // abtest must be a JSON object, else getAsJsonObject fails.
        abTesting.parseAbTestingJson(jsonObject.get("abtest").getAsJsonObject());
        userProfileResponse.abTesting = abTesting;

        // next_accrual must be present. JSON null is kept as a null Long instead of throwing, and
        // any other value is read as a long, so a caller can tell a null accrual from zero.
        if (jsonObject.get("next_accrual").isJsonNull()) {
            userProfileResponse.nextAccrual = null;
        } else {
            userProfileResponse.nextAccrual = jsonObject.get("next_accrual").getAsLong();
        }


        return userProfileResponse;
    }
}
