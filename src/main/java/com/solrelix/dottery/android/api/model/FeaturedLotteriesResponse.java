/*
 * Wraps a list of FeaturedLottery items and makes the wrapper a Parcelable.
 */
package com.solrelix.dottery.android.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrelix.dottery.android.model.FeaturedLottery;

import java.util.ArrayList;

public class FeaturedLotteriesResponse implements Parcelable {

    public ArrayList<FeaturedLottery> featuredLotteries;

    /**
     * Both constructors start the list empty, so featuredLotteries is never null right after
     * construction.
     */
    public FeaturedLotteriesResponse() {
        featuredLotteries = new ArrayList<>();
    }

    protected FeaturedLotteriesResponse(Parcel in) {
        featuredLotteries = new ArrayList<>();
    }

    /**
     * createFromParcel delegates to the parcel constructor, and newArray lets Android build typed
     * arrays.
     */
    public static final Creator<FeaturedLotteriesResponse> CREATOR = new Creator<FeaturedLotteriesResponse>() {
        @Override
        public FeaturedLotteriesResponse createFromParcel(Parcel in) {
            return new FeaturedLotteriesResponse(in);
        }

        @Override
        public FeaturedLotteriesResponse[] newArray(int size) {
            return new FeaturedLotteriesResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
