/*
 * Pairs a Lottery with a Level and parcels them as two nested Parcelables, lottery first and level
 * second; the parcel constructor must read them in that same order.
 */
package com.solrelix.dottery.android.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrelix.dottery.android.model.Lottery;
import com.solrelix.dottery.android.realm.model.Level;

public class ApplyLotteryResponse implements Parcelable {

    public Lottery lottery;
    public Level level;

    /**
     * Leaves both fields null until set.
     */
    public ApplyLotteryResponse() {
    }

    private ApplyLotteryResponse(Parcel in) {
        lottery = in.readParcelable(Lottery.class.getClassLoader());
        // Each class loader lets readParcelable locate the nested type, and a field written as
        // null comes back null.
        level = in.readParcelable(Level.class.getClassLoader());
    }

    public static final Creator<ApplyLotteryResponse> CREATOR = new Creator<ApplyLotteryResponse>() {
        @Override
        public ApplyLotteryResponse createFromParcel(Parcel in) {
            return new ApplyLotteryResponse(in);
        }

        @Override
        public ApplyLotteryResponse[] newArray(int size) {
            return new ApplyLotteryResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(lottery, flags);
        dest.writeParcelable(level, flags);
    }
}
