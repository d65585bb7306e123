package com.solrelix.dottery.android.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solrelix.dottery.android.api.model.ChestOpenResult;
import com.solrelix.dottery.android.model.ExchangeInfo;
import com.solrelix.dottery.android.model.ItemReward;
import com.solrelix.dottery.android.model.PointsReward;
import com.solrelix.dottery.android.realm.model.Level;
import com.solrelix.dottery.android.ui.chest.RewardType;

import java.lang.reflect.Type;

/**
 * Deserializer for the result of opening a chest.
 */
public class ChestOpenDeserializer implements JsonDeserializer<ChestOpenResult> {

	/**
	 * The "level" object is read after the switch for every reward type, so it is required even
	 * for points rewards.
	 */
	@Override
	public ChestOpenResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		ChestOpenResult result = new ChestOpenResult();

		JsonObject response = json.getAsJsonObject();
		// Types other than POINTS and ITEM leave result.reward and result.id unset without error.
		RewardType type = RewardType.getCheckedValue(response.get("type").getAsString());
		switch (type) {
			case POINTS: {
				PointsReward pointItem = new PointsReward();
				pointItem.points = response.get("points").getAsInt();
				pointItem.type = RewardType.POINTS;
				result.reward = pointItem;
				break;
			}
			case ITEM: {
				ItemReward item = new ItemReward();
				JsonObject itemJson = response.get("item").getAsJsonObject();
				item.name = itemJson.get("name").getAsString();
				item.slot = itemJson.get("slot").getAsString();
				item.rarity = itemJson.get("rarity").getAsString();
				// The image URL is stored as sent, with no host prefix.
				item.imageUrl = itemJson.get("image").getAsJsonObject().get("thumb_x4_url").getAsString();
				// "hero" must be present; only an explicit null leaves item.hero unset.
				if (!itemJson.get("hero").isJsonNull()) {
					item.hero = itemJson.get("hero").getAsString();
				}
				item.userEmail = response.get("user_email").getAsString();
				item.type = RewardType.ITEM;

				// Parse and add exchange info
				ExchangeInfo exchangeInfo = new ExchangeInfo();
				// Exchange info is required for item rewards; a missing object throws and the
				// whole result fails.
				JsonObject exchange = response.get("exchange_info").getAsJsonObject();
				exchangeInfo.title = exchange.get("title").getAsString();
				exchangeInfo.description = exchange.get("description").getAsString();
				exchangeInfo.actionName = exchange.get("action_name").getAsString();
				exchangeInfo.countdown = exchange.get("countdown").getAsInt();
				exchangeInfo.points = exchange.get("points").getAsInt();
				item.exchangeInfo = exchangeInfo;

				// result.id is set only for item rewards; points rewards keep its default.
				result.id = response.get("id").getAsInt();
				result.reward = item;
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
