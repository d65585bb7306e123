/*
 * Builds a LotteryDetailsResponse from one lottery's JSON in a fixed order: scalar fields, detail
 * images, optional additional info, participants, optional gifter, optional winner, optional user
 * level, then the closing counters. Text fields pass through JsonSafeUtils, while ids, times,
 * flags and counts are read directly and must be present and non-null. The optional blocks are
 * skipped on a JSON null but still need their key, since Gson's get returns null for an absent
 * key; only "level" also allows the key to be missing. Any throw aborts the whole object.
 */
package com.solrelix.dottery.android.api.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solrelix.dottery.android.api.model.GiftedFrom;
import com.solrelix.dottery.android.api.model.LotteryAdditionalInfo;
import com.solrelix.dottery.android.api.model.LotteryDetailsResponse;
import com.solrelix.dottery.android.api.model.Participant;
import com.solrelix.dottery.android.api.model.PointsBack;
import com.solrelix.dottery.android.api.model.Winner;
import com.solrelix.dottery.android.realm.model.Level;
import com.solrelix.dottery.android.ui.util.JsonSafeUtils;

import java.lang.reflect.Type;

/**
 * Deserializer for lottery details.
 */
public class LotteryDetailsDeserializer implements JsonDeserializer<LotteryDetailsResponse> {

	@Override
	public LotteryDetailsResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		LotteryDetailsResponse lotteryDetailsResponse = new LotteryDetailsResponse();
		JsonObject jo = json.getAsJsonObject();
		lotteryDetailsResponse.id = jo.get("id").getAsInt();
		lotteryDetailsResponse.name = JsonSafeUtils.getStringSafely(jo.get("name"));
		lotteryDetailsResponse.points = jo.get("points").getAsInt();
		lotteryDetailsResponse.withoutRaise = jo.get("without_raise").getAsBoolean();
		lotteryDetailsResponse.price = jo.get("price").getAsInt();
		// start_time, end_time and remaining_time are copied as longs with no unit conversion
		// here.
		lotteryDetailsResponse.startTime = jo.get("start_time").getAsLong();
		lotteryDetailsResponse.endTime = jo.get("end_time").getAsLong();
		lotteryDetailsResponse.remainingTime = jo.get("remaining_time").getAsLong();
		lotteryDetailsResponse.description = JsonSafeUtils.getStringSafely(jo.get("description"));
		// toUpperCase runs on the JsonSafeUtils result, so this throws if that result is null for a
		// missing or null "competition".
		lotteryDetailsResponse.competition = JsonSafeUtils.getStringSafely(jo.get("competition")).toUpperCase();
		lotteryDetailsResponse.heroName = JsonSafeUtils.getStringSafely(jo.get("hero"));
		lotteryDetailsResponse.canGetPointsBack = jo.get("can_get_pointsback").getAsBoolean();
		lotteryDetailsResponse.lotteryType = jo.get("lottery_type").getAsInt();

		// Build images list
		JsonArray images = jo.getAsJsonArray("images");
		for (int i = 0; i < images.size(); i++) {
			JsonElement ell = images.get(i);
			// Each image adds only its detail_x4_url, prefixed with the host, in array order;
			// "images" must be present even if it is empty.
			String imgUrl = "http://app-host.example/" + ell.getAsJsonObject().get("detail_x4_url").getAsString();
			lotteryDetailsResponse.images.add(imgUrl);
		}

		// Set additional info
		if (!jo.get("additional_info").isJsonNull()) {
			LotteryAdditionalInfo additionalInfo = new LotteryAdditionalInfo();
			JsonObject ainfo = jo.get("additional_info").getAsJsonObject();
			additionalInfo.title = JsonSafeUtils.getStringSafely(ainfo.get("title"));
			additionalInfo.description = JsonSafeUtils.getStringSafely(ainfo.get("description"));
			additionalInfo.iconUrl = JsonSafeUtils.getStringSafely(ainfo.get("icon_url"));
			lotteryDetailsResponse.additionalInfo = additionalInfo;
		}

		// Set participants
		JsonArray participants = jo.getAsJsonArray("participants");
		if (participants.size() > 0) {
			for (int i = 0; i < participants.size(); i++) {
				JsonElement ell = participants.get(i);
				JsonObject participant = ell.getAsJsonObject();

				Participant par = new Participant();
				par.firstName = JsonSafeUtils.getStringSafely(participant.get("first_name"));
				par.lastName = JsonSafeUtils.getStringSafely(participant.get("last_name"));
				// "i_am", "chance", "tickets" and "level" are required for every participant;
				// names go through JsonSafeUtils and are treated as optional.
				par.isCurrentUser = participant.get("i_am").getAsBoolean();
				par.chance = participant.get("chance").getAsDouble();
				par.tickets = participant.get("tickets").getAsInt();

				// "pointsback" is optional through a JSON null, but when present both points and
				// place are required.
				if (!participant.get("pointsback").isJsonNull()) {
					PointsBack pointsBack = new PointsBack();
					JsonObject pointsback = participant.getAsJsonObject("pointsback");
					pointsBack.points = pointsback.get("points").getAsInt();
					pointsBack.place = pointsback.get("place").getAsInt();
					par.pointsBack = pointsBack;
				}

				// Build user's level
				Level level = new Level();
				// Only the level number is copied for participants; their XP fields stay at
				// Level's defaults.
				level.realmSet$value(participant.getAsJsonObject("level").get("value").getAsInt());
				par.level = level;

				// A JSON null avatar becomes an empty string, and the participant is added in both
				// branches, so nobody is dropped for lacking an avatar.
				if (participant.get("avatar_x4_url").isJsonNull()) {
					par.avatarUrl = "";
					lotteryDetailsResponse.participants.add(par);
				} else {
					par.avatarUrl = participant.get("avatar_x4_url").getAsString();
					lotteryDetailsResponse.participants.add(par);
				}
			}
		}

		// Set gifted_from info
		if (!jo.get("gifted_from").isJsonNull()) {
			GiftedFrom giftedFrom = new GiftedFrom();
			JsonObject gfrom = jo.getAsJsonObject("gifted_from");
			// Gifter fields are read directly, so each must be a non-null string, and the x1
			// avatar is kept without a host prefix.
			giftedFrom.firstName = gfrom.get("first_name").getAsString();
			giftedFrom.lastName = gfrom.get("last_name").getAsString();
			giftedFrom.avatarUrl = gfrom.get("avatar_x1_url").getAsString();
			lotteryDetailsResponse.giftedFrom = giftedFrom;
		}

		// Set winner info
		if (!jo.get("winner").isJsonNull()) {
			JsonObject winner = jo.getAsJsonObject("winner");
			Winner w = new Winner();
			// The winner's "email" is stored as prizeInfo, and the winner's "i_am" flag is
			// required.
			w.id = winner.get("id").getAsInt();
			w.prizeInfo = JsonSafeUtils.getStringSafely(winner.get("email"));
			// The host is prepended to whatever JsonSafeUtils returns for "avatar_x4_url", with no
			// separate check for a missing avatar.
			w.avatarUrl = "http://app-host.example/" + JsonSafeUtils.getStringSafely(winner.get("avatar_x4_url"));
			w.firstName = JsonSafeUtils.getStringSafely(winner.get("first_name"));
			w.lastName = JsonSafeUtils.getStringSafely(winner.get("last_name"));
			w.isCurrentUser = winner.get("i_am").getAsBoolean();
			lotteryDetailsResponse.winner = w;
		}

		// Set user's level and experience
		if (jo.get("level") != null && !jo.get("level").isJsonNull()) {
			JsonObject level = jo.getAsJsonObject("level");
			Level userLevel = new Level();
			userLevel.realmSet$currentXp(level.get("current_experience").getAsInt());
			userLevel.realmSet$maxXp(level.get("max_experience").getAsInt());
			userLevel.realmSet$value(level.get("value").getAsInt());
			userLevel.realmSet$bonusPoints(level.get("bonus_points").getAsInt());
			userLevel.realmSet$xpChanged(level.get("experience_changed").getAsInt());
			lotteryDetailsResponse.level = userLevel;
		}

		// These closing fields are required and read last, so a failure here discards everything
		// parsed above.
		lotteryDetailsResponse.participantsCount = jo.get("participants_count").getAsInt();
		lotteryDetailsResponse.chance = jo.get("chance").getAsDouble();
		lotteryDetailsResponse.rarity = jo.get("rarity").getAsInt();
		lotteryDetailsResponse.applied = jo.get("applied").getAsBoolean();
		return lotteryDetailsResponse;
	}
}
