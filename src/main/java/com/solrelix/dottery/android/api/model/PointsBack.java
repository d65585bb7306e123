/*
 * A Parcelable holding a points count and a place, rebuilt from a Parcel through CREATOR.
 */
package com.solrelix.dottery.android.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Two point counts, parcelled as points then place; the constructor reads them back in that
 * same order.
 */
public class PointsBack implements Parcelable {

    public int points;
    public int place;

    /**
     * Leaves both counts at zero until set.
     */
    public PointsBack() {
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.points);
        dest.writeInt(this.place);
    }

    protected PointsBack(Parcel in) {
        this.points = in.readInt();
        this.place = in.readInt();
    }

    /**
     * createFromParcel hands the Parcel to the protected constructor, and newArray lets Android
     * build typed arrays of this class.
     */
    public static final Creator<PointsBack> CREATOR = new Creator<PointsBack>() {
        @Override
        public PointsBack createFromParcel(Parcel source) {
            return new PointsBack(source);
        }

        @Override
        public PointsBack[] newArray(int size) {
            return new PointsBack[size];
        }
    };
}
