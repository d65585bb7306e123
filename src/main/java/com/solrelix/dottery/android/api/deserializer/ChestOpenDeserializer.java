/*
 * Turns the server's chest-opening response into a LevelItem. The "type" field decides whether the
 * reward becomes a ChestCoins amount or a ChestCard with its exchange offer, and the user's level
 * block is then read for every response. Any missing required key or wrong JSON kind ends the
 * parse with an exception instead of a partly filled result.
 */
package com.solrelix.dottery.android.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solrelix.dottery.android.api.model.LevelItem;
import com.solrelix.dottery.android.model.ChestCard;
import com.solrelix.dottery.android.model.ChestCoins;
import com.solrelix.dottery.android.model.ChestReward;
import com.solrelix.dottery.android.realm.model.Level;
import com.solrelix.dottery.android.ui.chest.RewardType;

import java.lang.reflect.Type;

/**
 * Deserializer for the result of opening a chest.
 */
public class ChestOpenDeserializer implements JsonDeserializer<LevelItem> {

	@Override
	public LevelItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		LevelItem result = new LevelItem();

		JsonObject response = json.getAsJsonObject();
		// Types other than POINTS and ITEM leave result.item and result.wonItemId unset without error.
		RewardType type = RewardType.getCheckedValue(response.get("type").getAsString());
		switch (type) {
			case POINTS: {
				ChestCoins pointItem = new ChestCoins();
				// "points" is a top-level field of the response here, not nested in an object.
				pointItem.amount = response.get("points").getAsInt();
				pointItem.type = RewardType.POINTS;
				result.item = pointItem;
				break;
			}
			case ITEM: {
				ChestCard item = new ChestCard();
				// Card fields come from the nested "item" object, while the owner's email, the won
				// id and the exchange offer are read from the top level of the response.
				JsonObject itemJson = response.get("item").getAsJsonObject();
				item.name = itemJson.get("name").getAsString();
				item.slot = itemJson.get("slot").getAsString();
				item.rarity = itemJson.get("rarity").getAsString();
				// The x4 thumbnail URL is stored as sent, with no host prefix added.
				item.imageUrl = itemJson.get("image").getAsJsonObject().get("thumb_x4_url").getAsString();
				// The "hero" key must be present, because Gson's get returns null for an absent
				// key; a JSON null just leaves item.hero unset.
				if (!itemJson.get("hero").isJsonNull()) {
					item.hero = itemJson.get("hero").getAsString();
				}
				item.userEmail = response.get("user_email").getAsString();
				item.type = RewardType.ITEM;

				// Parse and add exchange info
				ChestReward exchangeInfo = new ChestReward();
				// "exchange_info" is required for item rewards, and all five of its fields must be
				// non-null.
				JsonObject exchange = response.get("exchange_info").getAsJsonObject();
				exchangeInfo.title = exchange.get("title").getAsString();
				exchangeInfo.description = exchange.get("description").getAsString();
				exchangeInfo.actionName = exchange.get("action_name").getAsString();
				exchangeInfo.countdown = exchange.get("countdown").getAsInt();
				exchangeInfo.points = exchange.get("points").getAsInt();
				item.reward = exchangeInfo;

				// result.wonItemId is set only for item rewards; points rewards keep its default.
				result.wonItemId = response.get("id").getAsInt();
				result.item = item;
				break;
			}
		}

		// Create user's level and progress
		JsonObject levelJson = response.getAsJsonObject("level");
		Level userLevel = new Level();
		userLevel.realmSet$currentXp(levelJson.get("current_experience").getAsInt());
		userLevel.realmSet$maxXp(levelJson.get("max_experience").getAsInt());
		userLevel.realmSet$value(levelJson.get("value").getAsInt());
		userLevel.realmSet$bonusPoints(levelJson.get("bonus_points").getAsInt());
		userLevel.realmSet$xpChanged(levelJson.get("experience_changed").getAsInt());
		result.level = userLevel;

		return result;
	}
}
