/*
 * Holds a hero filter entry (id, name, image URL) as a Realm object that can also be passed
 * between Android components as a Parcel. CREATOR hands each Parcel to the protected constructor,
 * which reads back the values writeToParcel wrote. Both directions use the realmGet$/realmSet$
 * accessors, so a Realm-managed instance is read and written through its proxy.
 */
package com.solrelix.dottery.android.realm.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.FilterRealmProxyInterface;
import io.realm.RealmObject;

public class Filter extends RealmObject implements Parcelable, FilterRealmProxyInterface {

	public int heroId;
	public String heroName;
	public String imageUrl;

	public static final Creator<Filter> CREATOR = new Creator<Filter>() {
		@Override
		public Filter createFromParcel(Parcel source) {
			return new Filter(source);
		}

		@Override
		public Filter[] newArray(int size) {
			return new Filter[size];
		}
	};

	public Filter() {
	}

	/**
	 * Reads in the same order writeToParcel writes them: the int id, then the name, then the image
	 * URL. Reordering either side shifts every later value into the wrong field.
	 */
	protected Filter(Parcel in) {
		realmSet$heroId(in.readInt());
		realmSet$heroName(in.readString());
		realmSet$imageUrl(in.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(realmGet$heroId());
		dest.writeString(realmGet$heroName());
		dest.writeString(realmGet$imageUrl());
	}

	@Override
	public String realmGet$heroName() {
		return heroName;
	}

	@Override
	public void realmSet$heroName(String heroName) {
		this.heroName = heroName;
	}
	@Override
	public int realmGet$heroId() {
		return heroId;
	}

	@Override
	public void realmSet$heroId(int heroId) {
		this.heroId = heroId;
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
