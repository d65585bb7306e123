/*
 * Carries a highlighted lottery's id, names, image and type icon links, and its rarity stored as
 * an index into Rarity's constants, so it can pass between Android components as a Parcel.
 * getRarityName turns that index into a display word. The Parcel constructor must read the fields
 * in exactly the order writeToParcel writes them.
 */
package com.solrelix.dottery.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrelix.dottery.android.ui.util.UiUtils;

public class FeaturedLottery implements Parcelable {

    public int lotteryId;
    public String name;
    public String heroName;
    public String imageUrl;
    public int rarityIndex;
    public String typeIconUrl;

    public FeaturedLottery(){ }

    public String getRarityName() {
        // rarityIndex must be 0 to 8, or this throws ArrayIndexOutOfBoundsException; index 4 gives
        // LEGENDARY, lowercased to legendary, then passed through UiUtils.capitalize.
        return UiUtils.capitalize(Rarity.values()[rarityIndex].name().toLowerCase());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.lotteryId);
        dest.writeString(this.name);
        dest.writeString(this.heroName);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.rarityIndex);
        dest.writeString(this.typeIconUrl);
    }

    protected FeaturedLottery(Parcel in) {
        this.lotteryId = in.readInt();
        this.name = in.readString();
        this.heroName = in.readString();
        this.imageUrl = in.readString();
        this.rarityIndex = in.readInt();
        this.typeIconUrl = in.readString();
    }

    public static final Creator<FeaturedLottery> CREATOR = new Creator<FeaturedLottery>() {
        @Override
        public FeaturedLottery createFromParcel(Parcel source) {
            return new FeaturedLottery(source);
        }

        @Override
        public FeaturedLottery[] newArray(int size) {
            return new FeaturedLottery[size];
        }
    };
}
