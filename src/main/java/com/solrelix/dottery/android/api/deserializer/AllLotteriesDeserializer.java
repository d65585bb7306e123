/*
 * Turns the paged lottery list response into an AllLotteriesResponse. Each element of the "items"
 * array becomes a Lottery, appended to response.lotteries in array order, and then the
 * "pagination" object fills a Pagination. Any field read with a plain get(...).getAsX() must be
 * present and non-null, or Gson throws. Name, price, competition, hero and icon path are read
 * through JsonSafeUtils instead. The image URL is set last because a JSON null image ends the item
 * early.
 */
package com.solrelix.dottery.android.api.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solrelix.dottery.android.api.model.AllLotteriesResponse;
import com.solrelix.dottery.android.model.Lottery;
import com.solrelix.dottery.android.model.Pagination;
import com.solrelix.dottery.android.ui.util.JsonSafeUtils;

import java.lang.reflect.Type;

public class AllLotteriesDeserializer implements JsonDeserializer<AllLotteriesResponse> {

    @Override
    public AllLotteriesResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        AllLotteriesResponse response = new AllLotteriesResponse();

        JsonObject mainObject = json.getAsJsonObject();
        // "items" must be an array; when the key is absent getAsJsonArray returns null and the
        // size() call in the loop throws, so an empty page needs an explicit [].
        JsonArray jsonArray = mainObject.getAsJsonArray("items");

        for (int i = 0; i < jsonArray.size(); i++) {
            Lottery lottery = new Lottery();

            JsonElement contextElement = jsonArray.get(i);
            JsonObject contextObj = contextElement.getAsJsonObject();

            lottery.lotteryId = contextObj.get("id").getAsInt();
            lottery.name = JsonSafeUtils.getStringSafely(contextObj.get("name"));
            lottery.ticketPrice = JsonSafeUtils.getIntSafely(contextObj.get("price"));
            lottery.points = contextObj.get("points").getAsInt();
            lottery.withoutRaise = contextObj.get("without_raise").getAsBoolean();
            // The competition code is stored upper-cased, e.g. "dota" becomes "DOTA".
            lottery.competition = JsonSafeUtils
                    .getStringSafely(contextObj.get("competition"))
                    .toUpperCase();
            lottery.startTime = contextObj.get("start_time").getAsLong();
            lottery.finishTime = contextObj.get("end_time").getAsLong();
            lottery.timeLeft = contextObj.get("remaining_time").getAsLong();
            lottery.participating = contextObj.get("applied").getAsBoolean();
            lottery.participantsCount = contextObj.get("participants_count").getAsInt();
            lottery.rarityIndex = contextObj.get("rarity").getAsInt();
            lottery.chance = contextObj.get("chance").getAsDouble();
            lottery.heroName = JsonSafeUtils
                    .getStringSafely(contextObj.get("hero"));
            // The icon path from the server is relative, so the host prefix is prepended
            // unconditionally.
            lottery.typeIconUrl = "http://lottery-api.example/"
                    + JsonSafeUtils.getStringSafely(contextObj.get("type_icon_url"));

            // The key itself must exist, because a missing "image" makes get return null and
            // isJsonNull throws. A JSON null image stores an empty imageUrl and adds the lottery
            // at once, skipping the thumbnail lookup below, which would fail on a null.
            if (contextObj.get("image").isJsonNull()) {
                lottery.imageUrl = "";

                response.lotteries.add(lottery);
                continue;
            }

            // Otherwise "image" is an object whose "thumb_x4_url" path is appended to the host
            // prefix, e.g. "img/a.png" gives prefix + "img/a.png".
            lottery.imageUrl = "http://lottery-api.example/" +
                    contextObj.getAsJsonObject("image")
                            .get("thumb_x4_url")
                            .getAsString();

            response.lotteries.add(lottery);
        }

        // Pagination is read only after every item; a missing "pagination" object throws here, so
        // the whole response fails even though the list was built.
        JsonObject paginationElement = mainObject.getAsJsonObject("pagination");
        Pagination pagination = new Pagination();
        pagination.pageCount = paginationElement.getAsJsonObject().get("total_pages").getAsInt();
        pagination.currentPage = paginationElement.getAsJsonObject().get("current_page").getAsInt();
        pagination.pageSize = paginationElement.getAsJsonObject().get("per_page").getAsInt();

        response.pagination = pagination;

        return response;
    }
}
