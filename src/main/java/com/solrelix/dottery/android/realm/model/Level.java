/*
 * Keeps a level state as five ints (level value, current XP, XP needed, XP change and bonus
 * points) in a Realm object that can also be passed as a Parcel. writeToParcel writes the five
 * ints in a fixed sequence and the protected Parcel constructor, reached through CREATOR, reads
 * them back in that same sequence. Reads and writes go through the realmGet$/realmSet$ accessors,
 * so managed instances use the Realm proxy.
 */
package com.solrelix.dottery.android.realm.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.LevelRealmProxyInterface;
import io.realm.RealmObject;

public class Level extends RealmObject implements Parcelable, LevelRealmProxyInterface {

	public int value;
	public int currentXp;
	public int maxXp;
	public int xpChanged;
	public int bonusPoints;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Write order is value, currentXp, maxXp, xpChanged, bonusPoints. Because every field is
		// an int, a swapped order still reads without error but silently lands values in the wrong
		// fields.
		out.writeInt(realmGet$value());
		out.writeInt(realmGet$currentXp());
		out.writeInt(realmGet$maxXp());
		out.writeInt(realmGet$xpChanged());
		out.writeInt(realmGet$bonusPoints());
	}

	public Level() {
	}

	/**
	 * Must read in exactly the order writeToParcel writes.
	 */
	protected Level(Parcel in) {
		realmSet$value(in.readInt());
		realmSet$currentXp(in.readInt());
		realmSet$maxXp(in.readInt());
		realmSet$xpChanged(in.readInt());
		realmSet$bonusPoints(in.readInt());
	}

	@Override
	public int realmGet$bonusPoints() {
		return bonusPoints;
	}

	@Override
	public void realmSet$bonusPoints(int bonusPoints) {
		this.bonusPoints = bonusPoints;
	}

	@Override
	public int realmGet$currentXp() {
		return currentXp;
	}

	@Override
	public void realmSet$currentXp(int currentXp) {
		this.currentXp = currentXp;
	}

	@Override
	public int realmGet$maxXp() {
		return maxXp;
	}

	@Override
	public void realmSet$maxXp(int maxXp) {
		this.maxXp = maxXp;
	}

	@Override
	public int realmGet$value() {
		return value;
	}

	@Override
	public void realmSet$value(int value) {
		this.value = value;
	}

	@Override
	public int realmGet$xpChanged() {
		return xpChanged;
	}

	@Override
	public void realmSet$xpChanged(int xpChanged) {
		this.xpChanged = xpChanged;
	}

	public static final Creator<Level> CREATOR = new Creator<Level>() {
		@Override
		public Level createFromParcel(Parcel in) {
			return new Level(in);
		}

		@Override
		public Level[] newArray(int size) {
			return new Level[size];
		}
	};
}
