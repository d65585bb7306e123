/*
 * Turns the "more points" sections into an OfferList, with purchase items going to banners and
 * every other kind going to offers. Each section's "type" picks its handling. Purchase and "other"
 * sections yield one offer per item, while a video or offerwall section becomes a single offer
 * built from its first item plus a list of providers, and empty sections of those two kinds are
 * skipped. Every offer copies its section's "available_after" rather than a per-item value.
 */
package com.solrelix.dottery.android.api.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solrelix.dottery.android.api.model.more_points.BannerOffer;
import com.solrelix.dottery.android.api.model.more_points.OfferList;
import com.solrelix.dottery.android.api.model.more_points.OfferItem;
import com.solrelix.dottery.android.api.model.more_points.OfferSource;
import com.solrelix.dottery.android.api.model.more_points.OfferType;
import com.solrelix.dottery.android.api.model.more_points.SimpleOffer;
import com.solrelix.dottery.android.api.model.more_points.VideoOffer;
import com.solrelix.dottery.android.ui.get_points.ads.AdNetwork;
import com.solrelix.dottery.android.ui.get_points.ads.OfferNetwork;
import com.solrelix.dottery.android.ui.util.JsonSafeUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Deserializer for the "more points" sections.
 */
public class MorePointsDeserializer implements JsonDeserializer<OfferList> {
	@Override
	public OfferList deserialize(JsonElement json,
	                                        Type typeOfT,
	                                        JsonDeserializationContext context)
			throws JsonParseException {
		JsonObject jsonObject = json.getAsJsonObject();
		OfferList morePointsList = new OfferList();

		JsonArray sections = jsonObject.getAsJsonArray("sections");
		for (JsonElement el : sections) {
			JsonObject section = el.getAsJsonObject();
			// Sections whose type matches no case add nothing.
			OfferSource type = OfferSource.getCheckedValue(section.get("type").getAsString());
			switch (type) {
				case PURCHASE: {
					JsonArray items = section.get("items").getAsJsonArray();
					for (JsonElement item : items) {
						JsonObject ele = item.getAsJsonObject();
						BannerOffer bannerItem = new BannerOffer();
						bannerItem.title = ele.get("title").getAsString();
						bannerItem.description = ele.get("description").getAsString();
						bannerItem.sku = ele.get("sku").getAsString();
						bannerItem.points = ele.get("points").getAsInt();
						bannerItem.actionName = ele.get("action_name").getAsString();
						bannerItem.type = OfferType.PURCHASE;
						// Banner images use the x2 thumbnail with the host prefix, and
						// "discount_info" is the only banner field read through JsonSafeUtils.
						bannerItem.imageUrl = "http://app-host.example/" + ele.get("image").getAsJsonObject().get("thumb_x2_url").getAsString();
						bannerItem.discountInfo = JsonSafeUtils.getStringSafely(ele.get("discount_info"));
						bannerItem.availableAfter = section.get("available_after").getAsLong();
						morePointsList.banners.add(bannerItem);
					}
					break;
				}
				case VIDEO: {
					JsonArray items = section.get("items").getAsJsonArray();
					// continue jumps to the next section of the outer loop, not just out of the
					// switch, so an empty video section adds no offer and its available_after is
					// never read.
					if (items.size() == 0) continue;
					VideoOffer videoItem = new VideoOffer();
					// Points, title, description and action of the grouped offer come from the
					// first item only; the loop below reads just the name and featured flag of
					// every item.
					JsonObject ele = items.get(0).getAsJsonObject();
					videoItem.points = ele.get("points").getAsInt();
					videoItem.title = ele.get("title").getAsString();
					videoItem.description = ele.get("description").getAsString();
					videoItem.actionName = ele.get("action_name").getAsString();
					videoItem.type = OfferType.VIDEO;
					videoItem.availableAfter = section.get("available_after").getAsLong();

					for (JsonElement item : items) {
						JsonObject ell = item.getAsJsonObject();
						videoItem.ads.add(AdNetwork.getCheckedValue(ell.get("name").getAsString()));
						// featured ends true once any item has it true, and later items are not
						// read for "featured" at all, so flags [false, true, x] give true without
						// touching x.
						if (!videoItem.featured) {
							videoItem.featured = ell.get("featured").getAsBoolean();
						}
					}

					morePointsList.offers.add(videoItem);
					break;
				}
				case OFFERWALL: {
					JsonArray items = section.get("items").getAsJsonArray();
					if (items.size() == 0) continue;
					OfferItem offerwallItem = new OfferItem();
					JsonObject ele = items.get(0).getAsJsonObject();
					offerwallItem.points = ele.get("points").getAsInt();
					offerwallItem.title = ele.get("title").getAsString();
					offerwallItem.description = ele.get("description").getAsString();
					offerwallItem.actionName = ele.get("action_name").getAsString();
					offerwallItem.type = OfferType.OFFERWALL;
					offerwallItem.availableAfter = section.get("available_after").getAsLong();

					for (JsonElement item : items) {
						JsonObject ell = item.getAsJsonObject();
						offerwallItem.adTypes.add(OfferNetwork.getCheckedValue(ell.get("name").getAsString()));
						if (!offerwallItem.featured) {
							offerwallItem.featured = ell.get("featured").getAsBoolean();
						}
					}

					// The offerwall section yields one grouped offer whose adTypes lists every
					// provider, and that offer holds one sub-offer per item built by
					// parseOfferwallItems.
					offerwallItem.subOffers = parseOfferwallItems(items, offerwallItem.availableAfter);
					morePointsList.offers.add(offerwallItem);
					break;
				}
				case OTHER: {
					JsonArray items = section.get("items").getAsJsonArray();
					for (JsonElement item : items) {
						JsonObject ell = item.getAsJsonObject();
						SimpleOffer otherItem = new SimpleOffer();
						// Spaces in the name become underscores before the type lookup, so a name
						// "a b" is looked up as "a_b".
						otherItem.type = OfferType.getCheckedValue(ell.get("name").getAsString().replace(" ", "_"));
						otherItem.actionName = ell.get("action_name").getAsString();
						otherItem.description = ell.get("description").getAsString();
						otherItem.title = ell.get("title").getAsString();
						// A JSON null "points" counts as 0, but the key must be present.
						otherItem.points = ell.get("points").isJsonNull() ? 0 : ell.get("points").getAsInt();
						otherItem.featured = ell.get("featured").getAsBoolean();
						otherItem.availableAfter = section.get("available_after").getAsLong();
						morePointsList.offers.add(otherItem);
					}
					break;
				}
			}
		}

		return morePointsList;
	}

	// Builds one offer per offerwall provider listed in the section.
	private ArrayList<OfferItem> parseOfferwallItems(JsonArray items, long availableAfter) {
		ArrayList<OfferItem> offerwallList = new ArrayList<OfferItem>();
		for (int i = 0; i < items.size(); i++) {
			OfferItem item = new OfferItem();

			JsonObject ele = items.get(i).getAsJsonObject();

			item.points = ele.get("points").getAsInt();
			item.title = ele.get("title").getAsString();
			item.description = ele.get("description").getAsString();
			item.actionName = ele.get("action_name").getAsString();
			item.type = OfferType.OFFERWALL;
			item.adType = OfferNetwork.getCheckedValue(ele.get("name").getAsString());
			item.availableAfter = availableAfter;

			// This inner pass scans the whole section, so every sub-offer's featured flag equals
			// the section-wide one: flags [false, true, false] mark all three sub-offers as
			// featured.
			for (JsonElement ell : items) {
				JsonObject ele2 = ell.getAsJsonObject();
				if (!item.featured) {
					item.featured = ele2.get("featured").getAsBoolean();
				}
			}

			offerwallList.add(item);
		}

		return offerwallList;
	}
}
