package com.obdelix.libcnxtservice;

import android.os.Parcel;
import android.os.Parcelable;

public class FloatParcelable implements Parcelable {
    public static final Creator<FloatParcelable> CREATOR = new Creator<FloatParcelable>() {
        @Override
        public FloatParcelable createFromParcel(Parcel source) {
            return new FloatParcelable(source);
        }

        @Override
        public FloatParcelable[] newArray(int size) {
            return new FloatParcelable[size];
        }
    };
    public float mParam = 0;

    public FloatParcelable(float param) {
        mParam = param;
    }

    public FloatParcelable(Parcel parcel) {
        mParam = parcel.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mParam);
    }
}
