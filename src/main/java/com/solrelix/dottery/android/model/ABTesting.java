package com.solrelix.dottery.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Holds one experiment and its chosen variant as enum ordinals, so reordering either enum changes
 * what stored or parcelled values mean.
 */
public class ABTesting implements Parcelable {

    public int experimentOrdinal = Experiment.PAYMENTS.ordinal();
    public int variantOrdinal = Variant.BASIC.ordinal();

    public enum Experiment {
        PAYMENTS,
    }

    public enum Variant {
        BASIC,
        ADVANCED,
    }

    public ABTesting() { }

    /**
     * The JSON key is the lowercased experiment name; a missing key or a variant this enum does not
     * know leaves the default variant. The variant is upper-cased by English rules, whatever the
     * device language.
     */
    public void parseAbTestingJson(JsonObject experimentJson) {
        if (experimentJson.has(Experiment.PAYMENTS.name().toLowerCase())) {
            String value = experimentJson.get(Experiment.PAYMENTS.name().toLowerCase()).getAsString();
            this.experimentOrdinal = Experiment.PAYMENTS.ordinal();
            try {
                this.variantOrdinal = ABTesting.Variant.valueOf(value.toUpperCase(Locale.US)).ordinal();
            } catch (IllegalArgumentException e) {
                // keeps the default variant
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the order read back in the Parcel constructor.
        dest.writeInt(this.experimentOrdinal);
        dest.writeInt(this.variantOrdinal);
    }

    protected ABTesting(Parcel in) {
        this.experimentOrdinal = in.readInt();
        this.variantOrdinal = in.readInt();
    }

    public static final Creator<ABTesting> CREATOR = new Creator<ABTesting>() {
        @Override
        public ABTesting createFromParcel(Parcel source) {
            return new ABTesting(source);
        }

        @Override
        public ABTesting[] newArray(int size) {
            return new ABTesting[size];
        }
    };
}
