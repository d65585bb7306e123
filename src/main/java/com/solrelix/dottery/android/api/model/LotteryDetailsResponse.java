/*
 * Holds the full detail of one lottery, including winner, images, extra info, gift source and the
 * user's Level, and moves it through a Parcel. writeToParcel and the parcel constructor must list
 * fields in exactly the same order and types, since a Parcel is read back by position, not by
 * name. That order differs from the field declarations, so a new field needs its write and its
 * read inserted at matching places.
 */
package com.solrelix.dottery.android.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrelix.dottery.android.realm.model.Level;

import java.util.ArrayList;

public class LotteryDetailsResponse implements Parcelable {

    public int id;
    public String name;
    public String heroName;
    public String competition;
    public String description;
    public boolean canGetPointsBack;
    public int price;
    public int points;
    public boolean withoutRaise;
    public long startTime;
    public long endTime;
    public long remainingTime;
    public boolean applied;
    public int participantsCount;
    public double chance;
    public String hero;
    public Winner winner;
    public int rarity;
    public ArrayList<String> images;
    public ArrayList<Participant> participants;
    public LotteryAdditionalInfo additionalInfo;
    public GiftedFrom giftedFrom;

    public Level level;

    public Boolean isWinnerFlag;
    public int lotteryType;

    public LotteryDetailsResponse() {
        // The list fields start empty, so they can be filled without a null check.
        images = new ArrayList<>();
        participants = new ArrayList<>();
    }

    private LotteryDetailsResponse(Parcel in) {
        images = new ArrayList<>();
        participants = new ArrayList<>();
        id = in.readInt();
        name = in.readString();
        price = in.readInt();
        points = in.readInt();
        // Booleans travel as one byte: true is written as 1 and read back as true because 1 != 0,
        // and false travels as 0.
        withoutRaise = in.readByte() != 0;
        startTime = in.readLong();
        endTime = in.readLong();
        remainingTime = in.readLong();
        competition = in.readString();
        hero = in.readString();
        // createStringArrayList matches writeStringList and replaces the empty list set above.
        images = in.createStringArrayList();
        // Nested Parcelables use their own class loader so readParcelable can find the class, and
        // a null one written by writeParcelable reads back as null.
        winner = in.readParcelable(Winner.class.getClassLoader());
        applied = in.readByte() != 0;
        participantsCount = in.readInt();
        chance = in.readDouble();
        rarity = in.readInt();
        heroName = in.readString();
        isWinnerFlag = in.readByte() != 0;
        lotteryType = in.readInt();
        additionalInfo = in.readParcelable(LotteryAdditionalInfo.class.getClassLoader());
        giftedFrom = in.readParcelable(GiftedFrom.class.getClassLoader());
        level = in.readParcelable(Level.class.getClassLoader());
    }

    public static final Creator<LotteryDetailsResponse> CREATOR = new Creator<LotteryDetailsResponse>() {
        @Override
        public LotteryDetailsResponse createFromParcel(Parcel in) {
            return new LotteryDetailsResponse(in);
        }

        @Override
        public LotteryDetailsResponse[] newArray(int size) {
            return new LotteryDetailsResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format the parcel constructor expects.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(price);
        dest.writeInt(points);
        dest.writeByte((byte) (withoutRaise ? 1 : 0));
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(remainingTime);
        dest.writeString(competition);
        dest.writeString(hero);
        dest.writeStringList(images);
        dest.writeParcelable(winner, flags);
        dest.writeByte((byte) (applied ? 1 : 0));
        dest.writeInt(participantsCount);
        dest.writeDouble(chance);
        dest.writeInt(rarity);
        dest.writeString(heroName);
        dest.writeByte((byte) (isWinnerFlag ? 1 : 0));
        dest.writeInt(lotteryType);
        dest.writeParcelable(additionalInfo, flags);
        dest.writeParcelable(giftedFrom, flags);
        dest.writeParcelable(level, flags);
    }

}
