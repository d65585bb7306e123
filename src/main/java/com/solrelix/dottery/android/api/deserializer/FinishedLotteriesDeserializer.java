/*
 * Parses a page of finished lotteries into a FinishedLotteriesResponse and its Pagination. The
 * item loop reads the same fields as the all-lotteries reader except without_raise and
 * remaining_time. Each item may also carry a winner, which becomes a Winner with a prefixed avatar
 * URL and a flag telling whether it is the current user. Winner and image are the tolerant fields:
 * a missing key and a JSON null are handled alike, leaving the winner unset or the image URL
 * empty. Items keep array order, and pagination is read only after every item succeeds.
 */
package com.solrelix.dottery.android.api.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solrelix.dottery.android.api.model.FinishedLotteriesResponse;
import com.solrelix.dottery.android.api.model.Winner;
import com.solrelix.dottery.android.model.Lottery;
import com.solrelix.dottery.android.model.Pagination;
import com.solrelix.dottery.android.ui.util.JsonSafeUtils;

import java.lang.reflect.Type;

public class FinishedLotteriesDeserializer implements JsonDeserializer<FinishedLotteriesResponse> {
    @Override
    public FinishedLotteriesResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        FinishedLotteriesResponse response = new FinishedLotteriesResponse();

        JsonObject mainObject = json.getAsJsonObject();
        JsonArray jsonArray = mainObject.getAsJsonArray("items");

        for (int i = 0; i < jsonArray.size(); i++) {
            Lottery lottery = new Lottery();

            JsonElement contextElement = jsonArray.get(i);

            JsonObject contextObj = contextElement.getAsJsonObject();

            lottery.lotteryId = contextObj.get("id").getAsInt();
            lottery.name = JsonSafeUtils.getStringSafely(contextObj.get("name"));
            lottery.ticketPrice = JsonSafeUtils.getIntSafely(contextObj.get("price"));
            lottery.points = contextObj.get("points").getAsInt();
            lottery.competition = JsonSafeUtils
                    .getStringSafely(contextObj.get("competition"))
                    .toUpperCase();
            lottery.startTime = contextObj.get("start_time").getAsLong();
            lottery.finishTime = contextObj.get("end_time").getAsLong();
            lottery.participating = contextObj.get("applied").getAsBoolean();
            lottery.participantsCount = contextObj.get("participants_count").getAsInt();
            lottery.rarityIndex = contextObj.get("rarity").getAsInt();
            lottery.chance = contextObj.get("chance").getAsDouble();
            lottery.heroName = JsonSafeUtils
                    .getStringSafely(contextObj.get("hero"));
            lottery.typeIconUrl = "http://lottery-api.example/"
                    + JsonSafeUtils.getStringSafely(contextObj.get("type_icon_url"));

            // A missing key (get returns null) and an explicit JSON null both skip the winner,
            // leaving lottery.winner at its default.
            if (contextObj.get("winner") != null && !contextObj.get("winner").isJsonNull()) {
                JsonObject winnerElement = JsonSafeUtils.getObjectSafely(contextObj, "winner");
                // The result of getObjectSafely is checked again, and no Winner is built when it
                // is null.
                if (winnerElement != null) {
                    Winner winner = new Winner();

                    winner.id = winnerElement.get("id").getAsInt();
                    // The avatar path is relative, so the host prefix is always prepended.
                    winner.avatarUrl = "http://lottery-api.example/" +
                            JsonSafeUtils.getStringSafely(winnerElement.get("avatar_x4_url"));
                    winner.firstName = JsonSafeUtils.getStringSafely(winnerElement.get("first_name"));
                    winner.lastName = JsonSafeUtils.getStringSafely(winnerElement.get("last_name"));
                    // "i_am" is required inside a winner object and marks whether the winner is
                    // the current user.
                    winner.isCurrentUser = winnerElement.get("i_am").getAsBoolean();

                    lottery.winner = winner;
                }
            }

            // Unlike the all-lotteries reader, an absent "image" key is treated like a JSON null
            // instead of throwing.
            if (contextObj.get("image") == null || contextObj.get("image").isJsonNull()) {
                lottery.imageUrl = "";

                response.lotteries.add(lottery);
                continue;
            }

            lottery.imageUrl = "http://lottery-api.example/" +
                    contextObj.getAsJsonObject("image")
                            .get("thumb_x4_url")
                            .getAsString();

            response.lotteries.add(lottery);
        }

        // total_pages, current_page and per_page map to pageCount, currentPage and pageSize, and
        // each is required.
        JsonObject paginationElement = mainObject.getAsJsonObject("pagination");
        Pagination pagination = new Pagination();
        pagination.pageCount = paginationElement.getAsJsonObject().get("total_pages").getAsInt();
        pagination.currentPage = paginationElement.getAsJsonObject().get("current_page").getAsInt();
        pagination.pageSize = paginationElement.getAsJsonObject().get("per_page").getAsInt();

        response.pagination = pagination;

        return response;
    }
}
