/*
 * Holds one page of lotteries and its Pagination; the public constructor starts with an empty
 * list, so callers can add items without a null check.
 */
package com.solrelix.dottery.android.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrelix.dottery.android.model.Lottery;
import com.solrelix.dottery.android.model.Pagination;

import java.util.ArrayList;

public class AllLotteriesResponse implements  Parcelable {

    public ArrayList<Lottery> lotteries;

    public Pagination pagination;

    public AllLotteriesResponse() {
        lotteries = new ArrayList<>();
    }

    protected AllLotteriesResponse(Parcel in) {
        lotteries = new ArrayList<>();
        // Pagination's class loader lets readParcelable find the nested class, and a null
        // pagination written by writeParcelable reads back as null.
        pagination = in.readParcelable(Pagination.class.getClassLoader());
    }

    public static final Creator<AllLotteriesResponse> CREATOR = new Creator<AllLotteriesResponse>() {
        @Override
        public AllLotteriesResponse createFromParcel(Parcel in) {
            return new AllLotteriesResponse(in);
        }

        @Override
        public AllLotteriesResponse[] newArray(int size) {
            return new AllLotteriesResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(pagination, flags);
    }
}
