/*
 * Carries a gifter's first name, last name and avatar URL between Android components as a
 * Parcelable. The Parcel constructor reads the strings in the same order writeToParcel writes
 * them.
 */
package com.solrelix.dottery.android.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user who gifted a lottery.
 */
public class GiftedFrom implements Parcelable {
    public String firstName;
    public String lastName;
    public String avatarUrl;

    public GiftedFrom() {
    }

    protected GiftedFrom(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        avatarUrl = in.readString();
    }

    /**
     * Joins the names with one space, so Ann and Lee give Ann Lee.
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(avatarUrl);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances, or arrays of them, from a
     * Parcel.
     */
    public static final Creator<GiftedFrom> CREATOR = new Creator<GiftedFrom>() {
        @Override
        public GiftedFrom createFromParcel(Parcel in) {
            return new GiftedFrom(in);
        }

        @Override
        public GiftedFrom[] newArray(int size) {
            return new GiftedFrom[size];
        }
    };
}
