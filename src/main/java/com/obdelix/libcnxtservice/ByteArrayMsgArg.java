package com.obdelix.libcnxtservice;

import android.os.Parcel;
import android.os.Parcelable;

public class ByteArrayMsgArg implements Parcelable {
    public static final Creator<ByteArrayMsgArg> CREATOR = new Creator<ByteArrayMsgArg>() {
        @Override
        public ByteArrayMsgArg createFromParcel(Parcel source) {
            return new ByteArrayMsgArg(source);
        }

        @Override
        public ByteArrayMsgArg[] newArray(int size) {
            return new ByteArrayMsgArg[size];
        }
    };
    public byte[] mByteArray = null;

    public ByteArrayMsgArg(Parcel parcel) {
        mByteArray = parcel.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(mByteArray);
    }
}
