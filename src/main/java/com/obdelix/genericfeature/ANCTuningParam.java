/*
 * A Parcelable that holds a left and a right gain as doubles. writeToParcel writes the left value
 * and then the right, and the Parcel constructor reads them back in that order. The only
 * constructor takes a Parcel, so instances come through CREATOR or from a Parcel directly.
 */
package com.obdelix.genericfeature;

import android.os.Parcel;
import android.os.Parcelable;

public class ANCTuningParam implements Parcelable {
    public double mLeftGain = 0.0d;
    public double mRightGain = 0.0d;

    public ANCTuningParam(Parcel in)
    {
        mLeftGain = in.readDouble();
        mRightGain = in.readDouble();
    }
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mLeftGain);
        dest.writeDouble(mRightGain);
    }

    public static final Parcelable.Creator<ANCTuningParam> CREATOR = new Parcelable.Creator<ANCTuningParam>() {
        public ANCTuningParam createFromParcel(Parcel in) {
            return new ANCTuningParam(in);
        }

        public ANCTuningParam[] newArray(int size) {
            return new ANCTuningParam[size];
        }
    };
}
