/*
 * Tracks page-based loading of a list: pageCount bounds how far currentPage may advance, and
 * nextPageRequested blocks repeat requests once getNextPage has set it. A scroll callback checks
 * needToLoadNextPage, then calls getNextPage to mark the request and get the page number to fetch.
 */
package com.solrelix.dottery.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Pagination implements Parcelable {

    public int currentPage;
    public int pageCount;
    public int pageSize;

    public boolean nextPageRequested;

    public boolean nextPageAvailable() {
        return currentPage < pageCount;
    }

    // Triggers loading once the list is scrolled to 8 items before its end
    public boolean needToLoadNextPage(int position, int itemCount) {
        // This uses equality, not <=, so it fires only at that exact position: with 30 items, that
        // is position 22.
        return position == itemCount - 8 && nextPageAvailable() && !nextPageRequested;
    }

    public int getNextPage() {
        // Setting the flag here makes later needToLoadNextPage calls return false; from
        // currentPage 2 of 5 this returns 3.
        nextPageRequested = true;
        return currentPage + 1;
    }

    public Pagination() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.currentPage);
        dest.writeInt(this.pageCount);
        dest.writeInt(this.pageSize);
        dest.writeByte(this.nextPageRequested ? (byte) 1 : (byte) 0);
    }

    private Pagination(Parcel in) {
        this.currentPage = in.readInt();
        this.pageCount = in.readInt();
        this.pageSize = in.readInt();
        this.nextPageRequested = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Pagination> CREATOR = new Parcelable.Creator<Pagination>() {
        @Override
        public Pagination createFromParcel(Parcel in) {
            return new Pagination(in);
        }

        @Override
        public Pagination[] newArray(int size) {
            return new Pagination[size];
        }
    };

}
