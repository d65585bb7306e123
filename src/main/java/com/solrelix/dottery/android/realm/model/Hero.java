/*
 * Stores a hero (id, name, type, image URL) as a Realm object that can also be sent as a Parcel.
 * writeToParcel and the protected Parcel constructor form a matched pair that CREATOR uses to
 * rebuild instances. All access goes through the realmGet$/realmSet$ accessors so that managed
 * instances go through the Realm proxy.
 */
package com.solrelix.dottery.android.realm.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.HeroRealmProxyInterface;
import io.realm.RealmObject;

public class Hero extends RealmObject implements Parcelable, HeroRealmProxyInterface {

	public int id;
	public String name;
	public String type;
	public String imageUrl;

	public static final Creator<Hero> CREATOR = new Creator<Hero>() {
		@Override
		public Hero createFromParcel(Parcel source) {
			return new Hero(source);
		}

		@Override
		public Hero[] newArray(int size) {
			return new Hero[size];
		}
	};

	public Hero() {
	}

	/**
	 * Mirrors writeToParcel: int id, then name, then image URL. The type field is not part of the
	 * parcel, so a copy rebuilt here has a null type.
	 */
	protected Hero(Parcel in) {
		realmSet$id(in.readInt());
		realmSet$name(in.readString());
		realmSet$imageUrl(in.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(realmGet$id());
		dest.writeString(realmGet$name());
		dest.writeString(realmGet$imageUrl());
	}

	@Override
	public String realmGet$type() {
		return type;
	}

	@Override
	public void realmSet$type(String type) {
		this.type = type;
	}

	@Override
	public int realmGet$id() {
		return id;
	}

	public void realmSet$id(int id) {
		this.id = id;
	}

	@Override
	public String realmGet$name() {
		return name;
	}

	@Override
	public void realmSet$name(String name) {
		this.name = name;
	}
	@Override
	public String realmGet$imageUrl() {
		return imageUrl;
	}

	@Override
	public void realmSet$imageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
