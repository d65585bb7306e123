/*
 * Turns a ranking array into a RewardList, one Reward per entry in array order. Every value comes
 * from the nested "user" object: id, names, an optional level value, the avatar path and reward
 * points. Only the user object and its id are read without JsonSafeUtils, so those two must be
 * present.
 */
package com.solrelix.dottery.android.api.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solrelix.dottery.android.api.model.Reward;
import com.solrelix.dottery.android.api.model.RewardList;
import com.solrelix.dottery.android.ui.util.JsonSafeUtils;

import java.lang.reflect.Type;

/**
 * Reads a top-level array of player entries, each needing a "user" object, into Rewards.
 */
public class TopPlayersDeserializer implements JsonDeserializer<RewardList> {
    @Override
    public RewardList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        RewardList rewardList = new RewardList();

        JsonArray rewardArray = json.getAsJsonArray();

        for (JsonElement rewardElement : rewardArray) {
            JsonObject rewardObject = rewardElement.getAsJsonObject();
            JsonObject userElement = rewardObject.get("user").getAsJsonObject();

            Reward reward = new Reward();
            reward.userId = userElement.get("id").getAsInt();
            reward.firstName = JsonSafeUtils.getStringSafely(userElement.get("first_name"));
            reward.lastName = JsonSafeUtils.getStringSafely(userElement.get("last_name"));

            // Level is optional; without it level keeps its default.
            JsonObject levelObj = JsonSafeUtils.getObjectSafely(userElement, "level");

            if (levelObj != null) {
                // The level number is the "value" inside the level object.
                reward.level = JsonSafeUtils.getIntSafely(levelObj.get("value"));
            }

            // The avatar path gets the host prefix unconditionally.
            reward.imageUrl = "http://lottery-api.example/"
                    +
                    JsonSafeUtils.getStringSafely(userElement.get("avatar_x2_url"));

            // Points come from "reward" on the user object, not on the outer entry.
            reward.points = JsonSafeUtils.getIntSafely(userElement.get("reward"));

            rewardList.rewards.add(reward);
        }

        return rewardList;
    }
}
