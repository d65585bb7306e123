/*
 * Holds a sign-in access token and leader id and parcels them as a string followed by an int.
 */
package com.solrelix.dottery.android.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SignInResponse implements Parcelable {
    public String accessToken;
    public int leaderId;

    public SignInResponse() {
    }


    /**
     * Reads in writeToParcel's order, token then id; changing the order on one side alone would
     * misread the Parcel.
     */
    protected SignInResponse(Parcel in) {
        accessToken = in.readString();
        leaderId = in.readInt();
    }

    public static final Creator<SignInResponse> CREATOR = new Creator<SignInResponse>() {
        @Override
        public SignInResponse createFromParcel(Parcel in) {
            return new SignInResponse(in);
        }

        @Override
        public SignInResponse[] newArray(int size) {
            return new SignInResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken);
        dest.writeInt(leaderId);
    }
}
