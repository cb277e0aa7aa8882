/*
 * Stands in for the vendor USB SDK's string wrapper: a String carried as a command's Parcelable
 * input.
 */
package com.obdelix.libcnxtservice;

import android.os.Parcel;
import android.os.Parcelable;

public class StringParcelable implements Parcelable {
    public static final Creator<StringParcelable> CREATOR = new Creator<StringParcelable>() {
        @Override
        public StringParcelable createFromParcel(Parcel in) {
            return new StringParcelable(in.readString());
        }

        @Override
        public StringParcelable[] newArray(int size) {
            return new StringParcelable[size];
        }
    };

    public String mString;

    public StringParcelable(String string) {
        mString = string;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mString);
    }
}
