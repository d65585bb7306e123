/*
 * Reads one page of the profile lottery history into PagedItems. Each entry's "type" sends it to
 * the points or the item parser, and the pagination block is read after all entries. Both parsers
 * fill the same shared fields (lottery id, creation time, status message and status) and set the
 * reward type themselves rather than keeping the raw string.
 */
package com.solrelix.dottery.android.api.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solrelix.dottery.android.api.model.HistoryItemEntry;
import com.solrelix.dottery.android.api.model.HistoryPointsEntry;
import com.solrelix.dottery.android.api.model.PagedItems;
import com.solrelix.dottery.android.model.Pagination;
import com.solrelix.dottery.android.ui.chest.RewardType;
import com.solrelix.dottery.android.ui.util.JsonSafeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Deserializer for the profile lottery history pages.
 */
public class HistoryResponseDeserializer implements JsonDeserializer<PagedItems> {

	@Override
	public PagedItems deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		PagedItems chestList = new PagedItems();
		// The list is created here so an empty "items" array still yields an empty list rather
		// than null.
		chestList.items = new ArrayList<>();

		JsonObject result = json.getAsJsonObject();
		JsonArray items = result.getAsJsonArray("items");

		for (int i = 0; i < items.size(); i++) {
			JsonElement ell = items.get(i);
			JsonObject entry = ell.getAsJsonObject();
			// Entries whose type matches neither case fall out of the switch and are left off the
			// page, so items can be shorter than the JSON array.
			RewardType type = RewardType.getCheckedValue(entry.get("type").getAsString());
			switch (type) {
				case POINTS: {
					HistoryPointsEntry timer = parsePointsEntry(entry);
					chestList.items.add(timer);
					break;
				}
				case ITEM: {
					HistoryItemEntry item = parseItemEntry(entry);
					chestList.items.add(item);
					break;
				}
			}
		}

		// Pagination is required; total_pages, current_page and per_page map to pageCount,
		// currentPage and pageSize.
		JsonObject pag = result.getAsJsonObject("pagination");
		Pagination pagination = new Pagination();
		pagination.pageCount = pag.get("total_pages").getAsInt();
		pagination.currentPage = pag.get("current_page").getAsInt();
		pagination.pageSize = pag.get("per_page").getAsInt();
		chestList.pagination = pagination;

		return chestList;
	}

	/**
	 * Parses item entry from profile lottery history response
	 * @param ele entry JSON object
	 * @return item history entry
	 */
	private HistoryItemEntry parseItemEntry(JsonObject ele) {
		HistoryItemEntry item = new HistoryItemEntry();
		// Only the lottery id goes through JsonSafeUtils; every other field here is read directly and
		// throws if absent.
		item.lotteryId = JsonSafeUtils.getIntSafely(ele.get("lottery_id"));
		item.createdAt = ele.get("created_at").getAsLong();
		item.statusMessage = ele.get("status_message").getAsString();
		item.type = RewardType.ITEM;
		item.status = ele.get("status").getAsInt();

		JsonObject itemJson = ele.get("item").getAsJsonObject();
		item.name = itemJson.get("name").getAsString();

		if (!itemJson.get("hero").isJsonNull()) {
			item.hero = itemJson.get("hero").getAsString();
		}

		// A JSON null image gives an empty URL instead of null, while a present image gets the
		// host prefix; the "image" key itself must exist either way.
		if (itemJson.get("image").isJsonNull()) {
			item.imageUrl = "";
		} else {
			String url = "http://app-host.example/";
			item.imageUrl = url + itemJson.get("image").getAsJsonObject().get("thumb_x4_url").getAsString();
		}

		return item;
	}

	/**
	 * Parses points entry from profile lottery history response
	 * @param ele entry JSON object
	 * @return points history entry
	 */
	private HistoryPointsEntry parsePointsEntry(JsonObject ele) {
		HistoryPointsEntry timer = new HistoryPointsEntry();
		timer.lotteryId = JsonSafeUtils.getIntSafely(ele.get("lottery_id"));
		// This parser reads no nested object; the won amount is the entry's own "points" field and
		// must be a non-null number.
		timer.points = ele.get("points").getAsInt();
		timer.createdAt = ele.get("created_at").getAsLong();
		timer.statusMessage = ele.get("status_message").getAsString();
		timer.type = RewardType.POINTS;
		timer.status = ele.get("status").getAsInt();

		return timer;
	}

}
