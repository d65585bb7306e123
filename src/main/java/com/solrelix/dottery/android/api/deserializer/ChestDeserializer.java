/*
 * Reads one chest's details into a Chest: its id, rarity, points, title, open-button label,
 * optional hero name and detail image, then each entry of "rewards". Each reward's "type" string
 * is mapped to a RewardType. ITEM entries become ChestBonus objects with name, slot, rarity, hero
 * and thumbnail, and POINTS entries become ChestPet objects with a points range. Rewards are added
 * to chest.rewards in array order, and any other RewardType value adds nothing.
 */
package com.solrelix.dottery.android.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solrelix.dottery.android.api.model.Chest;
import com.solrelix.dottery.android.model.ChestBonus;
import com.solrelix.dottery.android.model.ChestPet;
import com.solrelix.dottery.android.ui.chest.RewardType;

import java.lang.reflect.Type;

public class ChestDeserializer implements JsonDeserializer<Chest> {

    @Override
    public Chest deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Chest chest = new Chest();

        JsonObject mainObject = json.getAsJsonObject();

        chest.id = mainObject.get("id").getAsInt();
        // Rarity is read as a string here, unlike the integer rarity index of the lottery readers.
        chest.rarity = mainObject.get("rarity").getAsString();
        chest.points = mainObject.get("points").getAsInt();
        chest.name = mainObject.get("title").getAsString();
        chest.openButtonText = mainObject.get("action_name").getAsString();
        // "hero" may be JSON null, leaving hero unset, but the key itself must exist.
        if (!mainObject.get("hero").isJsonNull()) {
            chest.hero = mainObject.get("hero").getAsJsonObject().get("name").getAsString();
        }

        // The image object and its "detail_url" are required; no host prefix is added.
        chest.imageUrl = mainObject.get("image").getAsJsonObject().get("detail_url").getAsString();

        // "rewards" must be present and an array; an empty array adds no rewards.
        for (JsonElement rewardElement : mainObject.get("rewards").getAsJsonArray()) {
            JsonObject rewardObject = rewardElement.getAsJsonObject();
            // The raw type string is resolved through RewardType.getCheckedValue before the switch
            // chooses which reward class to build.
            RewardType rewardType = RewardType.getCheckedValue(rewardObject.get("type").getAsString());

            switch (rewardType) {
                // For items, the image thumbnail URL is stored without the host prefix.
                case ITEM:
                    ChestBonus bonus = new ChestBonus();
                    bonus.name = rewardObject.get("name").getAsString();
                    bonus.slot = rewardObject.get("slot").getAsString();
                    bonus.rarity = rewardObject.get("rarity").getAsString();
                    bonus.type = RewardType.ITEM;
                    // Only a non-null hero is copied; the key must still be present.
                    if (!rewardObject.get("hero").isJsonNull()) {
                        bonus.hero = rewardObject.get("hero").getAsString();
                    }

                    bonus.imageUrl = rewardObject
                            .get("image")
                            .getAsJsonObject()
                            .get("thumb_x4_url")
                            .getAsString();

                    chest.rewards.add(bonus);
                    break;
                case POINTS:
                    ChestPet pet = new ChestPet();
                    pet.title = rewardObject.get("title").getAsString();
                    pet.description = rewardObject.get("description").getAsString();
                    // min_points and max_points are copied as given; no ordering between them is
                    // checked here.
                    pet.minPoints = rewardObject.get("min_points").getAsInt();
                    pet.maxPoints = rewardObject.get("max_points").getAsInt();
                    pet.type = RewardType.POINTS;

                    chest.rewards.add(pet);
                    break;
            }
        }

        return chest;
    }
}
