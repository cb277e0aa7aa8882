/*
 * Carries a left and a right gain between processes as a Parcelable: writeToParcel writes the two
 * doubles, and the Parcel constructor reads them back in the same order through CREATOR.
 */
package com.obdelix.cnxtusbcheadset;

import android.os.Parcel;
import android.os.Parcelable;

public class ANCTuningParam implements  Parcelable {
    public double mLeftGain;
    public double mRightGain;

    /**
     * Reads must follow the write order in writeToParcel, left gain first, or the two channels
     * would come back swapped.
     */
    public ANCTuningParam(Parcel in) {
        mLeftGain=in.readDouble();
        mRightGain=in.readDouble();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mLeftGain);
        dest.writeDouble(mRightGain);
    }

    public static final  Creator<ANCTuningParam> CREATOR=new Creator<ANCTuningParam>() {
        @Override
        public ANCTuningParam createFromParcel(Parcel source) {
            return new ANCTuningParam(source);
        }

        @Override
        public ANCTuningParam[] newArray(int size) {
            return new ANCTuningParam[size];
        }
    };
}
