/*
 * Holds one page of a user's lotteries and its Pagination, the result
 * UserLotteriesResponseDeserializer builds, and parcels the list and then the pagination.
 */
package com.solrelix.dottery.android.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrelix.dottery.android.model.Lottery;
import com.solrelix.dottery.android.model.Pagination;

import java.util.ArrayList;

public class UserLotteriesResponse implements Parcelable {

    public ArrayList<Lottery> lotteries;

    public Pagination pagination;

    public UserLotteriesResponse() {
        // Starts empty because the deserializer adds each parsed Lottery straight to this list.
        lotteries = new ArrayList<>();
    }

    protected UserLotteriesResponse(Parcel in) {
        // Reads in writeToParcel's order. createTypedArrayList rebuilds each Lottery through
        // Lottery.CREATOR, and a null list written by writeTypedList comes back null.
        lotteries = in.createTypedArrayList(Lottery.CREATOR);
        pagination = in.readParcelable(Pagination.class.getClassLoader());
    }

    public static final Creator<UserLotteriesResponse> CREATOR = new Creator<UserLotteriesResponse>() {
        @Override
        public UserLotteriesResponse createFromParcel(Parcel in) {
            return new UserLotteriesResponse(in);
        }

        @Override
        public UserLotteriesResponse[] newArray(int size) {
            return new UserLotteriesResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(lotteries);
        dest.writeParcelable(pagination, flags);
    }
}
