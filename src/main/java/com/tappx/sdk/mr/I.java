/*
 * Holds eight option values that can be passed between Android components as a Parcelable. The
 * setters return this so calls can be chained, and they share the overloaded names a, b and c, so
 * the parameter type picks the field. The b_2 and a_2 values travel in the parcel as strings,
 * through the static a methods of those types. writeToParcel and the private Parcel constructor
 * must keep the same field order.
 */
package com.tappx.sdk.mr;

import android.os.Parcel;
import android.os.Parcelable;

import com.tappx.a.a.b.a_2;
import com.tappx.a.a.b.b_2;

/**
 * Parcelable options container with chainable setters.
 */
public class I implements Parcelable {

    private int a;

    private boolean b;

    // Never null; a null value falls back to NONE
    private b_2 c = b_2.NONE;

    private int d;
    private int e;

    private boolean f;
    private boolean g;

    private a_2 h;
    
    public int a() {
        return a;
    }

    /**
     * Setter names don't match field names: a(int) sets a, b(int) sets d and c(int) sets e. For
     * example, new I().a(5).b(7) sets a to 5 and d to 7.
     */
    public I a(int value) {
        this.a = value;
        return this;
    }

    /**
     * a(boolean) sets b, b(boolean) sets f and c(boolean) sets g.
     */
    public I a(boolean value) {
        this.b = value;
        return this;
    }

    public boolean b() {
        return b;
    }

    public b_2 c() {
        return c;
    }

    public I a(b_2 value) {
        this.c = (value == null) ? b_2.NONE : value;
        return this;
    }

    public int d() {
        return d;
    }

    public I b(int value) {
        this.d = value;
        return this;
    }

    public int e() {
        return e;
    }

    public I c(int value) {
        this.e = value;
        return this;
    }

    public boolean f() {
        return f;
    }

    public I b(boolean value) {
        this.f = value;
        return this;
    }

    public boolean g() {
        return g;
    }

    public I c(boolean value) {
        this.g = value;
        return this;
    }

    public a_2 h() {
        return h;
    }

    /**
     * Unlike the b_2 setter, this one stores null as given.
     */
    public I a(a_2 value) {
        this.h = value;
        return this;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is int a, byte b, string c, int d, int e, byte f, byte g, string h. A
        // new field must go at the same position here and in the Parcel constructor.
        dest.writeInt(this.a);
        // Booleans are written as one byte, 1 or 0, and read back as true when the byte is not 0.
        dest.writeByte((byte) (this.b ? 1 : 0));
        dest.writeString(b_2.a(this.c));
        dest.writeInt(this.d);
        dest.writeInt(this.e);
        dest.writeByte((byte) (this.f ? 1 : 0));
        dest.writeByte((byte) (this.g ? 1 : 0));
        dest.writeString(a_2.a(this.h));
    }

    public I() {}

    private I(Parcel in) {
        this.a = in.readInt();
        this.b = in.readByte() != 0;
        // This read does not pass through the NONE fallback of the setter, so c holds whatever
        // b_2.a returns.
        this.c = b_2.a(in.readString());
        this.d = in.readInt();
        this.e = in.readInt();
        this.f = in.readByte() != 0;
        this.g = in.readByte() != 0;
        this.h = a_2.a(in.readString());
    }

    /**
     * Android uses this static CREATOR to rebuild objects and arrays of this type from a Parcel.
     */
    public static final Parcelable.Creator<I> CREATOR = new Parcelable.Creator<I>() {
        @Override
        public I createFromParcel(Parcel source) {
            return new I(source);
        }

        @Override
        public I[] newArray(int size) {
            return new I[size];
        }
    };
}
