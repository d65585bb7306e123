/*
 * Builds a ChestList from a root JSON array, appending one ChestItem per element in array order.
 * Each item carries an id, points, rarity, title, description, icon path, button label and
 * availability time, plus an optional Hero built from the nested "hero". Every key is required,
 * except that "hero" may be JSON null.
 */
package com.solrelix.dottery.android.api.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solrelix.dottery.android.api.model.ChestItem;
import com.solrelix.dottery.android.api.model.ChestList;
import com.solrelix.dottery.android.realm.model.Hero;

import java.lang.reflect.Type;

/**
 * Reads a top-level array of chests.
 */
public class HeroesDeserializer implements JsonDeserializer<ChestList> {
    @Override
    public ChestList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ChestList chestList = new ChestList();

        JsonArray chestArray = json.getAsJsonArray();

        for (JsonElement chestElement : chestArray) {
            JsonObject chestObject = chestElement.getAsJsonObject();
            ChestItem chest = new ChestItem();
            chest.id = chestObject.get("id").getAsInt();
            chest.points = chestObject.get("points").getAsInt();
            chest.rarity = chestObject.get("rarity").getAsString();
            chest.title = chestObject.get("title").getAsString();
            chest.description = chestObject.get("description").getAsString();
            // The image thumb URL is stored without the host prefix.
            chest.iconUrl = chestObject.get("image").getAsJsonObject().get("thumb_url").getAsString();
            chest.buttonLabel = chestObject.get("action_name").getAsString();
            // "available_after" is read as a long; its unit is not interpreted here.
            chest.availableAfter = chestObject.get("available_after").getAsLong();

            // The "hero" key must exist. A JSON null leaves chest.hero unset; otherwise id, name
            // and image.thumb_x4_url are all required.
            if (!chestObject.get("hero").isJsonNull()) {
                JsonObject heroObj = chestObject.get("hero").getAsJsonObject();
                Hero newHero = new Hero();

                newHero.realmSet$id(heroObj.get("id").getAsInt());
                newHero.realmSet$name(heroObj.get("name").getAsString());
                // The hero image path is stored as given, with no host prefix.
                newHero.realmSet$imageUrl(heroObj.get("image").getAsJsonObject().get("thumb_x4_url").getAsString());

                chest.hero = newHero;
            }

            chestList.chests.add(chest);
        }


        return chestList;
    }
}
