/*
 * Holds an offer tied to OfferNetwork values and can pass between Android components as a
 * Parcelable. Only points, title, description, actionName, availableAfter, featured and adType
 * travel through the parcel. On the receiving side, type stays null, and adTypes and subOffers are
 * empty. writeToParcel and the Parcel constructor must handle those fields in the same order.
 */
package com.solrelix.dottery.android.api.model.more_points;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.get_points.ads.OfferNetwork;
import com.solrelix.dottery.android.ui.util.DateTimeUtils;

import java.util.ArrayList;

public class OfferItem implements Parcelable, Offer {

    public OfferType type;
    public String title;
    public String description;
    public String actionName;
    public ArrayList<OfferNetwork> adTypes = new ArrayList<>();
    public OfferNetwork adType;
    /**
     * Holds nested offers of the same class; like adTypes, it starts empty and is dropped when the
     * item is parcelled.
     */
    public ArrayList<OfferItem> subOffers = new ArrayList<>();
    public int points;
    public long availableAfter;
    public boolean featured;

    @Override
    public OfferType getType() {
        return type;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getPrice(Context context) {
        return context.getString(R.string.text_free);
    }

    @Override
    public String getPoints() {
        return points == 0 ? "X" : String.valueOf(points);
    }

    @Override
    public String getActionName() {
        return actionName;
    }

    @Override
    public long getAvailableAfter() {
        return availableAfter;
    }

    @Override
    public String getTimeLeft(Context context) {
        String text = DateTimeUtils.getTimeLeft(context, availableAfter, DateTimeUtils.TimeLeftStyle.MORE_POINTS);
        return context.getString(R.string.text_format_action, actionName, text);
    }

    @Override
    public boolean isFeatured() {
        // Always false, whatever the featured field holds, even though featured is still written
        // to and read from the parcel.
        return false;
    }

    public OfferItem() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; reordering either side would put
     * values into the wrong fields.
     */
    protected OfferItem(Parcel in) {
        points = in.readInt();
        title = in.readString();
        description = in.readString();
        actionName = in.readString();
        availableAfter = in.readLong();
        featured = in.readByte() != 0;
        // Rebuilds the enum from its ordinal, so OfferNetwork must have the same constants in the
        // same order on the writing and reading side; for example, ordinal 2 maps back to the
        // third constant.
        adType = OfferNetwork.values()[in.readInt()];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(points);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(actionName);
        dest.writeLong(availableAfter);
        dest.writeByte((byte) (featured ? 1 : 0));
        // adType must be non-null here, because its ordinal is written.
        dest.writeInt(adType.ordinal());
    }

    public static final Creator<OfferItem> CREATOR = new Creator<OfferItem>() {
        @Override
        public OfferItem createFromParcel(Parcel in) {
            return new OfferItem(in);
        }

        @Override
        public OfferItem[] newArray(int size) {
            return new OfferItem[size];
        }
    };
}
