/*
 * Converts a bare JSON array into a FeaturedLotteriesResponse, one FeaturedLottery per element in
 * array order. Each entry keeps only id, name, hero, rarity, image and type icon. Both URLs get
 * the host prefix only when their value is present, so a JSON null yields an empty string.
 */
package com.solrelix.dottery.android.api.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solrelix.dottery.android.api.model.FeaturedLotteriesResponse;
import com.solrelix.dottery.android.model.FeaturedLottery;
import com.solrelix.dottery.android.ui.util.JsonSafeUtils;

import java.lang.reflect.Type;

/**
 * Reads a top-level array of featured lotteries.
 */
public class FeaturedLotteriesDeserializer implements JsonDeserializer<FeaturedLotteriesResponse> {
    @Override
    public FeaturedLotteriesResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        FeaturedLotteriesResponse response = new FeaturedLotteriesResponse();
        // The root must be an array, not an object with "items" as in the paged readers; an object
        // root makes getAsJsonArray throw.
        JsonArray jsonArray = json.getAsJsonArray();

        for (int i = 0; i < jsonArray.size(); i++) {
            JsonElement contextElement = jsonArray.get(i);
            JsonObject contextObj = contextElement.getAsJsonObject();

            FeaturedLottery lottery = new FeaturedLottery();
            // id and rarity are required integers, while name and hero go through JsonSafeUtils.
            lottery.lotteryId = contextObj.get("id").getAsInt();
            lottery.name = JsonSafeUtils.getStringSafely(contextObj.get("name"));
            lottery.heroName = JsonSafeUtils.getStringSafely(contextObj.get("hero"));
            lottery.rarityIndex = contextObj.get("rarity").getAsInt();

            JsonElement image = contextObj.get("image");

            // A JSON null image gives an empty imageUrl; a missing "image" key throws here.
            boolean imageIsNull = image.isJsonNull();

            // The thumbnail comes from the image object's "thumb_x4_url", e.g. "f/1.png" becomes
            // host prefix + "f/1.png".
            lottery.imageUrl = imageIsNull ? "" :
                    "http://lottery-api.example/"
                            +
                            contextObj
                                    .getAsJsonObject("image")
                                    .get("thumb_x4_url")
                                    .getAsString();

            // A JSON null icon gives an empty typeIconUrl rather than the bare host prefix.
            lottery.typeIconUrl = contextObj.get("type_icon_url").isJsonNull() ? "" :
                    "http://lottery-api.example/"
                            +
                            contextObj
                                    .get("type_icon_url")
                                    .getAsString();

            response.featuredLotteries.add(lottery);
        }

        return response;
    }
}
