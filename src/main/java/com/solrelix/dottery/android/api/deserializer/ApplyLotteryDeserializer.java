/*
 * Builds an ApplyLotteryResponse from the reply to joining a lottery. It holds one Lottery read
 * from the root object and the user's Level read from the nested "level" object. Unlike the list
 * readers, it leaves without_raise, remaining_time and the type icon unread and does not look at
 * any image. Every key read with get(...).getAsX() must be present.
 */
package com.solrelix.dottery.android.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solrelix.dottery.android.api.model.ApplyLotteryResponse;
import com.solrelix.dottery.android.model.Lottery;
import com.solrelix.dottery.android.realm.model.Level;
import com.solrelix.dottery.android.ui.util.JsonSafeUtils;

import java.lang.reflect.Type;

public class ApplyLotteryDeserializer implements JsonDeserializer<ApplyLotteryResponse> {
    @Override
    public ApplyLotteryResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ApplyLotteryResponse response = new ApplyLotteryResponse();
        Lottery lottery = new Lottery();

        JsonObject mainObject = json.getAsJsonObject();

        lottery.lotteryId = mainObject.get("id").getAsInt();
        lottery.name = JsonSafeUtils.getStringSafely(mainObject.get("name"));
        lottery.ticketPrice = JsonSafeUtils.getIntSafely(mainObject.get("price"));
        lottery.points = mainObject.get("points").getAsInt();
        lottery.competition = JsonSafeUtils
                .getStringSafely(mainObject.get("competition"))
                .toUpperCase();
        lottery.startTime = mainObject.get("start_time").getAsLong();
        lottery.finishTime = mainObject.get("end_time").getAsLong();
        lottery.participating = mainObject.get("applied").getAsBoolean();
        lottery.participantsCount = mainObject.get("participants_count").getAsInt();
        lottery.rarityIndex = mainObject.get("rarity").getAsInt();
        lottery.chance = mainObject.get("chance").getAsDouble();
        lottery.heroName = JsonSafeUtils
                .getStringSafely(mainObject.get("hero"));
        // No image is read from this reply, so imageUrl is always set to an empty string.
        lottery.imageUrl = "";

        // The "level" object is required, and all five of its integer keys must be present or Gson
        // throws before the response is returned.
        JsonObject levelElement = mainObject.getAsJsonObject("level");
        Level level = new Level();
        // Values go in through the realmSet$ accessors; "experience_changed" is stored as
        // xpChanged.
        level.realmSet$currentXp(levelElement.get("current_experience").getAsInt());
        level.realmSet$maxXp(levelElement.get("max_experience").getAsInt());
        level.realmSet$value(levelElement.get("value").getAsInt());
        level.realmSet$bonusPoints(levelElement.get("bonus_points").getAsInt());
        level.realmSet$xpChanged(levelElement.get("experience_changed").getAsInt());

        response.level = level;
        response.lottery = lottery;

        return response;
    }
}
