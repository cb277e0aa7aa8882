/*
 * Lets a raw HID command byte array and a long array be written to and rebuilt from an Android
 * Parcel. The Parcel constructor must read the two arrays in the same order writeToParcel writes
 * them, bytes first and then longs, and CREATOR uses that constructor to rebuild each instance.
 */
package com.obdelix.universalfunction;

import android.os.Parcel;
import android.os.Parcelable;

public class HidCmdByteArray implements Parcelable {
    public byte[] mHidCmdBytes = null;
    public long[] mAHBData = null;

    public HidCmdByteArray(Parcel in) {
        mHidCmdBytes = in.createByteArray();
        mAHBData = in.createLongArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(mHidCmdBytes);
        dest.writeLongArray(mAHBData);
    }

    public static final Creator<HidCmdByteArray> CREATOR = new Creator<HidCmdByteArray>() {

        @Override
        public HidCmdByteArray createFromParcel(Parcel source) {

            return new HidCmdByteArray(source);
        }

        @Override
        public HidCmdByteArray[] newArray(int size) {

            return new HidCmdByteArray[size];
        }

    };

}
