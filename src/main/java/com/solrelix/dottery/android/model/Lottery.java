/*
 * Holds one lottery's price, points, participant count, win chance, rarity index, winner and
 * timing, and turns them into display values. These are resource ids chosen by whether the user
 * takes part, a rounded chance, a time-left text and a localized finish date. The object travels
 * as a Parcel that is written and read field by field in one fixed order.
 */
package com.solrelix.dottery.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.model.Winner;
import com.solrelix.dottery.android.ui.util.DateTimeUtils;
import com.solrelix.dottery.android.ui.util.UiUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Locale;

public class Lottery implements Parcelable {

    public int lotteryId;
    public String name;
    public int ticketPrice;
    public int points;
    public boolean withoutRaise;
    public int participantsCount;
    public int rarityIndex;
    public double chance;
    public long finishTime;

    public String imageUrl;
    public String competition;
    public String heroName;
    public String typeIconUrl;
    public boolean participating;
    public Winner winner;
    public long timeLeft;
    public long startTime;

    public Lottery() {

    }

    /**
     * All three resource getters switch on participating, so that one flag decides the label and
     * both highlight colors.
     */
    public int getChanceStringResId() {
        return participating ? R.string.text_your_chance : R.string.text_win_chance;
    }

    public int getChanceTextColorResId() {
        return participating ? R.color.all_lotteries_value_gold : R.color.white;
    }

    public int getParticipantsTextColorResId() {
        return participating ? R.color.all_lotteries_value_gold : R.color.white;
    }

    public String getRarityName() {
        // Same lookup as in FeaturedLottery: a rarityIndex outside 0 to 8 throws
        // ArrayIndexOutOfBoundsException.
        return UiUtils.capitalize(Rarity.values()[rarityIndex].name().toLowerCase());
    }

    public String getChance() {
        // Keeps at most two decimals and drops trailing zeros, so 3.14159 gives 3.14 and 5.0 gives
        // 5; the decimal separator follows the default locale.
        return new DecimalFormat("#.##").format(chance);
    }

    public String getLotteryTime(Context context) {
        return DateTimeUtils.getTimeLeft(context, timeLeft, DateTimeUtils.TimeLeftStyle.LOTTERY);
    }

    public String getFinishTime() {
        // finishTime counts seconds while DateFormat takes milliseconds, so a value of 90 becomes
        // 90,000.
        String dateText = UiUtils.capitalize(DateFormat.getDateInstance(DateFormat.LONG,
                Locale.getDefault()).format(finishTime * 1000L));
        // Strip the "Г." year marker that some locales append to long dates
        if(dateText.contains("Г.")) {
            dateText = dateText.replace("Г.", "");
        }
        return dateText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor below must read in this exact order; startTime comes before finishTime
        // here although the fields are declared the other way round, and a new field needs the
        // same position in both methods.
        dest.writeInt(this.lotteryId);
        dest.writeString(this.name);
        dest.writeInt(this.ticketPrice);
        dest.writeInt(this.points);
        dest.writeByte(this.withoutRaise ? (byte) 1 : (byte) 0);
        dest.writeInt(this.participantsCount);
        dest.writeInt(this.rarityIndex);
        dest.writeDouble(this.chance);
        dest.writeLong(this.startTime);
        dest.writeLong(this.finishTime);
        dest.writeLong(this.timeLeft);
        dest.writeString(this.imageUrl);
        dest.writeString(this.competition);
        dest.writeString(this.heroName);
        dest.writeString(this.typeIconUrl);
        dest.writeByte(this.participating ? (byte) 1 : (byte) 0);
        // writeParcelable also records the winner's class, so a null winner is written and read
        // back as null.
        dest.writeParcelable(this.winner, PARCELABLE_WRITE_RETURN_VALUE);
    }

    protected Lottery(Parcel in) {
        this.lotteryId = in.readInt();
        this.name = in.readString();
        this.ticketPrice = in.readInt();
        this.points = in.readInt();
        this.withoutRaise = in.readByte() != 0;
        this.participantsCount = in.readInt();
        this.rarityIndex = in.readInt();
        this.chance = in.readDouble();
        this.startTime = in.readLong();
        this.finishTime = in.readLong();
        this.timeLeft = in.readLong();
        this.imageUrl = in.readString();
        this.competition = in.readString();
        this.heroName = in.readString();
        this.typeIconUrl = in.readString();
        this.participating = in.readByte() != 0;
        // The Winner class loader is needed to find the stored class while unparceling.
        this.winner = in.readParcelable(Winner.class.getClassLoader());
    }

    public static final Creator<Lottery> CREATOR = new Creator<Lottery>() {
        @Override
        public Lottery createFromParcel(Parcel source) {
            return new Lottery(source);
        }

        @Override
        public Lottery[] newArray(int size) {
            return new Lottery[size];
        }
    };
}
