/*
 * Carries a lottery winner between Android components as a Parcelable: an id, an avatar URL, the
 * names, a current-user flag and the prize info. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them.
 */
package com.solrelix.dottery.android.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The winner of a lottery; isCurrentUser marks the signed-in user, prizeInfo is where the prize
 * goes (the winner's e-mail in the lottery details).
 */
public class Winner implements Parcelable {
    public int id;
    public String avatarUrl;
    public String firstName;
    public String lastName;
    public boolean isCurrentUser;
    public String prizeInfo;

    public Winner() {
    }

    protected Winner(Parcel in) {
        id = in.readInt();
        avatarUrl = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        // The boolean travels as a byte: it is written as 1 or 0, and any nonzero byte reads back
        // as true.
        isCurrentUser = in.readByte() != 0;
        prizeInfo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here, id first and prizeInfo last, is the contract the Parcel constructor
        // reads by; a field added here must be added at the same place there.
        dest.writeInt(id);
        dest.writeString(avatarUrl);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeByte((byte) (isCurrentUser ? 1 : 0));
        dest.writeString(prizeInfo);
    }

    public static final Creator<Winner> CREATOR = new Creator<Winner>() {
        @Override
        public Winner createFromParcel(Parcel in) {
            return new Winner(in);
        }

        @Override
        public Winner[] newArray(int size) {
            return new Winner[size];
        }
    };
}
