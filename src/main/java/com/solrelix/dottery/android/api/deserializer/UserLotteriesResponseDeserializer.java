/*
 * Turns a paged list reply into a UserLotteriesResponse: each element of the items array becomes a
 * Lottery, added in array order, and the pagination object becomes a Pagination. Server-relative
 * paths for the type icon, winner avatar and thumbnail are joined to a fixed backend base address.
 * Members read with plain getAs calls must be present, and the rest go through JsonSafeUtils
 * helpers.
 */
package com.solrelix.dottery.android.api.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solrelix.dottery.android.api.model.UserLotteriesResponse;
import com.solrelix.dottery.android.api.model.Winner;
import com.solrelix.dottery.android.model.Lottery;
import com.solrelix.dottery.android.model.Pagination;
import com.solrelix.dottery.android.ui.util.JsonSafeUtils;

import java.lang.reflect.Type;

public class UserLotteriesResponseDeserializer implements JsonDeserializer<UserLotteriesResponse> {

    @Override
    public UserLotteriesResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        UserLotteriesResponse userLotteriesResponse = new UserLotteriesResponse();

        JsonObject jsonObject = json.getAsJsonObject();
        // items must be an array; an empty array yields an empty list, but pagination is still
        // read.
        JsonArray items = jsonObject.getAsJsonArray("items");

        for (int i = 0; i < items.size(); i++) {
            Lottery lottery = new Lottery();
            JsonObject object = items.get(i).getAsJsonObject();

            lottery.lotteryId = object.get("id").getAsInt();
            lottery.name = JsonSafeUtils.getStringSafely(object.get("name"));
            lottery.ticketPrice = JsonSafeUtils.getIntSafely(object.get("price"));
            lottery.points = object.get("points").getAsInt();
            // Stored upper-cased, so "cup" becomes "CUP".
            lottery.competition = JsonSafeUtils.getStringSafely(object.get("competition")).toUpperCase();
            lottery.startTime = object.get("start_time").getAsLong();
            lottery.finishTime = object.get("end_time").getAsLong();
            lottery.timeLeft = object.get("remaining_time").getAsLong();
            lottery.participating = object.get("applied").getAsBoolean();
            lottery.participantsCount = object.get("participants_count").getAsInt();
            lottery.rarityIndex = object.get("rarity").getAsInt();
            lottery.chance = object.get("chance").getAsDouble();
            lottery.heroName = JsonSafeUtils.getStringSafely(object.get("hero"));

            lottery.withoutRaise = object.get("without_raise").getAsBoolean();

            // The stored value is the base address followed by the returned path text, with no
            // separator added beyond the base's trailing slash.
            lottery.typeIconUrl = "http://backend.example/" + JsonSafeUtils.getStringSafely(object.get("type_icon_url"));

            // A winner is attached only when the member exists, is not JSON null and the helper
            // yields an object; otherwise lottery.winner is left unset.
            if (object.get("winner") != null && !object.get("winner").isJsonNull()) {
                JsonObject winnerObject = JsonSafeUtils.getObjectSafely(object, "winner");
                if (winnerObject != null) {
                    Winner winner = new Winner();
                    winner.id = winnerObject.get("id").getAsInt();
                    winner.avatarUrl = "http://backend.example/" + JsonSafeUtils.getStringSafely(winnerObject.get("avatar_x4_url"));
                    winner.firstName = JsonSafeUtils.getStringSafely(winnerObject.get("first_name"));
                    winner.lastName = JsonSafeUtils.getStringSafely(winnerObject.get("last_name"));
                    winner.isCurrentUser = winnerObject.get("i_am").getAsBoolean();

                    lottery.winner = winner;
                }
            }

            // The image member must be present, either as JSON null, which gives an empty
            // imageUrl, or as an object whose thumb_x4_url is joined to the base address. Both
            // branches add the lottery, so no item is dropped.
            if(object.get("image").isJsonNull()){
                lottery.imageUrl = "";
                userLotteriesResponse.lotteries.add(lottery);
            } else {
                lottery.imageUrl = "http://backend.example/" + object.getAsJsonObject("image").get("thumb_x4_url").getAsString();
                userLotteriesResponse.lotteries.add(lottery);
            }
        }

        JsonObject paginationObject = jsonObject.getAsJsonObject("pagination");
        Pagination pagination = new Pagination();
        // total_pages, current_page and per_page map to pageCount, currentPage and pageSize, and
        // the pagination object and all three members must be present.
        pagination.pageCount = paginationObject.getAsJsonObject().get("total_pages").getAsInt();
        pagination.currentPage = paginationObject.getAsJsonObject().get("current_page").getAsInt();
        pagination.pageSize = paginationObject.getAsJsonObject().get("per_page").getAsInt();

        userLotteriesResponse.pagination = pagination;

        return userLotteriesResponse;
    }

}
