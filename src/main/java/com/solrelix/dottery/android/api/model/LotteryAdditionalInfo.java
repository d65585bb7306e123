/*
 * Carries a lottery type's title, description and icon URL as a Parcelable, so they can travel in
 * an Intent or a Bundle. The strings are written and read back in one fixed order.
 */
package com.solrelix.dottery.android.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The lottery type's title, description and icon shown on the details screen.
 */
public class LotteryAdditionalInfo implements Parcelable {
    public String title;
    public String description;
    public String iconUrl;

    public LotteryAdditionalInfo() {
    }

    protected LotteryAdditionalInfo(Parcel in) {
        // The order must match writeToParcel: title, then description, then icon URL; reading them
        // in another order would swap the strings.
        title = in.readString();
        description = in.readString();
        iconUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(iconUrl);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild an instance from a Parcel or to make
     * a typed array.
     */
    public static final Creator<LotteryAdditionalInfo> CREATOR = new Creator<LotteryAdditionalInfo>() {
        @Override
        public LotteryAdditionalInfo createFromParcel(Parcel in) {
            return new LotteryAdditionalInfo(in);
        }

        @Override
        public LotteryAdditionalInfo[] newArray(int size) {
            return new LotteryAdditionalInfo[size];
        }
    };
}
