/*
 * Holds one page of finished lotteries with its Pagination and parcels both: first the list as a
 * typed list through Lottery.CREATOR, then the pagination as a nested Parcelable.
 */
package com.solrelix.dottery.android.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrelix.dottery.android.model.Lottery;
import com.solrelix.dottery.android.model.Pagination;

import java.util.ArrayList;

public class FinishedLotteriesResponse implements Parcelable {

    public ArrayList<Lottery> lotteries;

    public Pagination pagination;

    public FinishedLotteriesResponse() {
        // The list starts empty, so results can be added without a null check.
        lotteries = new ArrayList<>();
    }

    protected FinishedLotteriesResponse(Parcel in) {
        // Must read in writeToParcel's order, list first; createTypedArrayList reads the count and
        // rebuilds each Lottery with its CREATOR.
        lotteries = in.createTypedArrayList(Lottery.CREATOR);
        pagination = in.readParcelable(Pagination.class.getClassLoader());
    }

    public static final Creator<FinishedLotteriesResponse> CREATOR = new Creator<FinishedLotteriesResponse>() {
        @Override
        public FinishedLotteriesResponse createFromParcel(Parcel in) {
            return new FinishedLotteriesResponse(in);
        }

        @Override
        public FinishedLotteriesResponse[] newArray(int size) {
            return new FinishedLotteriesResponse[size];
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
