/*
 * Flattens the server's "heroes" object, which holds one array per primary attribute, into a
 * single HeroList. The three loops build Hero records the same way and tag each with the attribute
 * of the array it came from. The list therefore holds strength heroes first, then agility, then
 * intelligence, each group in server order.
 */
package com.solrelix.dottery.android.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solrelix.dottery.android.api.model.HeroList;
import com.solrelix.dottery.android.realm.model.Hero;
import com.solrelix.dottery.android.ui.chest.HeroAttribute;

import java.lang.reflect.Type;

/**
 * Deserializer for the heroes list, grouped by primary attribute.
 */
public class HeroListDeserializer implements JsonDeserializer<HeroList> {
	@Override
	public HeroList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		HeroList heroList = new HeroList();

		// All three arrays "strength", "agility" and "intelligence" must be present; an empty
		// array adds nothing, but an absent one throws.
		JsonObject heroesJson = json.getAsJsonObject().get("heroes").getAsJsonObject();
		// Parse strength heroes
		for (JsonElement heroJson : heroesJson.get("strength").getAsJsonArray()) {
			JsonObject heroObject = heroJson.getAsJsonObject();
			Hero hero = new Hero();
			hero.realmSet$id(heroObject.get("id").getAsInt());
			hero.realmSet$name(heroObject.get("name").getAsString());
			// The stored type is the enum constant's name, e.g. "STRENGTH", and not the JSON key
			// or any field of the hero object.
			hero.realmSet$type(HeroAttribute.STRENGTH.name());
			// Only the x4 thumbnail is kept, stored as sent without a host prefix.
			hero.realmSet$imageUrl(heroObject.get("image").getAsJsonObject().get("thumb_x4_url").getAsString());
			heroList.heroes.add(hero);
		}

		// Parse agility heroes
		for (JsonElement heroJson : heroesJson.get("agility").getAsJsonArray()) {
			JsonObject heroObject = heroJson.getAsJsonObject();
			Hero hero = new Hero();
			hero.realmSet$id(heroObject.get("id").getAsInt());
			hero.realmSet$name(heroObject.get("name").getAsString());
			hero.realmSet$type(HeroAttribute.AGILITY.name());
			hero.realmSet$imageUrl(heroObject.get("image").getAsJsonObject().get("thumb_x4_url").getAsString());
			heroList.heroes.add(hero);
		}

		// Parse intelligence heroes
		for (JsonElement heroJson : heroesJson.get("intelligence").getAsJsonArray()) {
			JsonObject heroObject = heroJson.getAsJsonObject();
			Hero hero = new Hero();
			hero.realmSet$id(heroObject.get("id").getAsInt());
			hero.realmSet$name(heroObject.get("name").getAsString());
			hero.realmSet$type(HeroAttribute.INTELLIGENCE.name());
			hero.realmSet$imageUrl(heroObject.get("image").getAsJsonObject().get("thumb_x4_url").getAsString());
			heroList.heroes.add(hero);
		}

		return heroList;
	}
}
