/*
 * Holds a user profile built by UserProfileResponseDeserializer and moves it through a Parcel
 * field by field. The parcel constructor reads in exactly the order writeToParcel writes, which is
 * not the declaration order, so a field added on one side must be added at the same place on the
 * other. Level and ABTesting travel as nested Parcelables found through their own class loaders.
 */
package com.solrelix.dottery.android.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrelix.dottery.android.model.ABTesting;
import com.solrelix.dottery.android.realm.model.Level;

public class UserProfileResponse implements Parcelable {

    public int id;
    public String firstName;
    public String lastName;
    public String avatarUrl;
    public String email;
    public int points;
    public int availablePoints;
    public String steamId;
    public Long nextAccrual;
    public String referralCode;
    public int leaderId;
    public Level level;
    public ABTesting abTesting;

    /**
     * Leaves every field at its default until the deserializer fills it.
     */
    public UserProfileResponse() {
    }

    private UserProfileResponse(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        avatarUrl = in.readString();
        email = in.readString();
        // points and availablePoints are separated by the steamId, nextAccrual, referralCode and
        // leaderId reads, mirroring the writes.
        points = in.readInt();
        steamId = in.readString();
        // Read back as written, so a null nextAccrual stays null.
        nextAccrual = (Long) in.readValue(Long.class.getClassLoader());
        referralCode = in.readString();
        leaderId = in.readInt();
        availablePoints = in.readInt();
        // id comes after availablePoints because writeToParcel writes it there, so both sides must
        // stay in step.
        id = in.readInt();
        level = in.readParcelable(Level.class.getClassLoader());
        abTesting = in.readParcelable(ABTesting.class.getClassLoader());
    }

    public static final Creator<UserProfileResponse> CREATOR = new Creator<UserProfileResponse>() {
        @Override
        public UserProfileResponse createFromParcel(Parcel in) {
            return new UserProfileResponse(in);
        }

        @Override
        public UserProfileResponse[] newArray(int size) {
            return new UserProfileResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format, and the parcel constructor reads the same fields in
        // the same order.
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(avatarUrl);
        dest.writeString(email);
        dest.writeInt(points);
        dest.writeString(steamId);
        // Written as a value, so the null the deserializer stores for a JSON-null next_accrual
        // survives parcelling.
        dest.writeValue(nextAccrual);
        dest.writeString(referralCode);
        dest.writeInt(leaderId);
        dest.writeInt(availablePoints);
        dest.writeInt(id);
        // The flags passed here are PARCELABLE_WRITE_RETURN_VALUE, not the caller's flags.
        dest.writeParcelable(level, PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(abTesting, PARCELABLE_WRITE_RETURN_VALUE);
    }
}
