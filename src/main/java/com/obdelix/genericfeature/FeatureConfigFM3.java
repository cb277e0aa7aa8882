/*
 * A Parcelable set of eleven feature flags, all false by default. One flag is
 * mIsFeatureCtrlEnabled. The other ten come in available/enabled pairs for Diagnose, HiFiFM,
 * DongleLRDetect, LPM and EQInFW. The only constructor takes a Parcel, so instances are built
 * through CREATOR. Parcel order is positional, so the read sequence and the write sequence must
 * list the flags identically.
 */
package com.obdelix.genericfeature;

import android.os.Parcel;
import android.os.Parcelable;

public class FeatureConfigFM3 implements Parcelable {
    public boolean mIsDiagnoseAvailable = false;
    public boolean mIsDiagnoseEnabled = false;
    public boolean mIsDongleLRDetectAvailable = false;
    public boolean mIsDongleLRDetectEnabled = false;
    public boolean mIsEQInFWAvailable = false;
    public boolean mIsEQInFWEnabled = false;
    public boolean mIsFeatureCtrlEnabled = false;
    public boolean mIsHiFiFMAvailable = false;
    public boolean mIsHiFiFMEnabled = false;
    public boolean mIsLPMAvailable = false;
    public boolean mIsLPMEnabled = false;

    public int describeContents() {
        return 0;
    }

    /**
     * Reads the feature-control flag first, then the five availability flags, then the five
     * enabled flags. Any nonzero value reads as true.
     */
    public FeatureConfigFM3(Parcel in)
    {
        mIsFeatureCtrlEnabled = in.readByte() != 0;
        mIsDiagnoseAvailable = in.readByte() != 0;
        mIsHiFiFMAvailable = in.readByte() != 0;
        mIsDongleLRDetectAvailable = in.readByte() != 0;
        mIsLPMAvailable = in.readByte() != 0;
        mIsEQInFWAvailable = in.readByte() != 0;
        mIsDiagnoseEnabled = in.readByte() != 0;
        mIsHiFiFMEnabled = in.readByte() != 0;
        mIsDongleLRDetectEnabled = in.readByte() != 0;
        mIsLPMEnabled = in.readByte() != 0;
        mIsEQInFWEnabled = in.readByte() != 0;
    }
    /**
     * Writes each flag as 1 or 0 in the same sequence as the constructor. Reordering one side
     * requires reordering the other.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mIsFeatureCtrlEnabled ? 1 : 0);
        dest.writeInt(mIsDiagnoseAvailable ? 1 : 0);
        dest.writeInt(mIsHiFiFMAvailable ? 1 : 0);
        dest.writeInt(mIsDongleLRDetectAvailable ? 1 : 0);
        dest.writeInt(mIsLPMAvailable ? 1 : 0);
        dest.writeInt(mIsEQInFWAvailable ? 1 : 0);
        dest.writeInt(mIsDiagnoseEnabled ? 1 : 0);
        dest.writeInt(mIsHiFiFMEnabled ? 1 : 0);
        dest.writeInt(mIsDongleLRDetectEnabled ? 1 : 0);
        dest.writeInt(mIsLPMEnabled ? 1 : 0);
        dest.writeInt(mIsEQInFWEnabled ? 1 : 0);
    }

    public static final Parcelable.Creator<FeatureConfigFM3> CREATOR = new Parcelable.Creator<FeatureConfigFM3>() {
        public FeatureConfigFM3 createFromParcel(Parcel in) {
            return new FeatureConfigFM3(in);
        }

        public FeatureConfigFM3[] newArray(int size) {
            return new FeatureConfigFM3[size];
        }
    };
}
