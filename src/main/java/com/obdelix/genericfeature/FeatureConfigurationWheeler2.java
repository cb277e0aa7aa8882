/*
 * Holds a set of feature flags, two settings values and two level counts as public fields, and
 * flattens them to and from an Android Parcel so the object can be passed between components.
 * writeToParcel and the Parcel constructor must handle the same 21 ints in the same order. Each
 * boolean is stored as an int where 0 means true and 1 means false. CREATOR rebuilds instances
 * from a parcel.
 */
package com.obdelix.genericfeature;

import android.os.Parcel;
import android.os.Parcelable;

public class FeatureConfigurationWheeler2 implements Parcelable {
    /**
     * Nothing here sets defaults or checks ranges, so unset fields stay false or 0.
     */
    public boolean isAdaptiveHybridType;
    public boolean isANCEnabled;
    public boolean isAIEnabled;
    public boolean isWVPEnabled;
    public boolean isSVPEnabled;
    public boolean isBinauralRecordingEnabled;
    
    public int AIProfile;
    public int ANCLevel;
    
    public boolean isFeatureCtrEnabled;
    public boolean isANCAvailable;
    public boolean isAIAvailable;
    public boolean isTriggerAvailable;
    public boolean isWVPAvailable;
    public boolean isSVPAvailable;
    public boolean isEQAvailable;
    public boolean isBinauralRecordingAvailable;
    public boolean isFwUpdateAvailable;
    public boolean isWhisperTuningAvailable;
    public boolean isAdaptiveOrFixedAvailable;
    public int ANCAvailableLevels;
    public int AIAvailableLevels;

    @Override
    public int describeContents() {
        // Returns 0 because only plain ints are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are inverted on the wire. For example, isANCEnabled true writes 0, and the
        // constructor reads 0 back as true.
        dest.writeInt(isAdaptiveHybridType ? 0 : 1);
        dest.writeInt(isANCEnabled ? 0 : 1);
        dest.writeInt(isAIEnabled ? 0 : 1);
        dest.writeInt(isWVPEnabled ? 0 : 1);
        dest.writeInt(isSVPEnabled ? 0 : 1);
        dest.writeInt(isBinauralRecordingEnabled ? 0 : 1);
        dest.writeInt(AIProfile);
        dest.writeInt(ANCLevel);
        // !x ? 1 : 0 is the same encoding as x ? 0 : 1 above, so true still writes 0.
        dest.writeInt(!isFeatureCtrEnabled ? 1 : 0);
        dest.writeInt(!isANCAvailable ? 1 : 0);
        dest.writeInt(!isAIAvailable ? 1 : 0);
        dest.writeInt(!isTriggerAvailable ? 1 : 0);
        dest.writeInt(!isWVPAvailable ? 1 : 0);
        dest.writeInt(!isSVPAvailable ? 1 : 0);
        dest.writeInt(!isEQAvailable ? 1 : 0);
        dest.writeInt(!isBinauralRecordingAvailable ? 1 : 0);

        dest.writeInt(!isFwUpdateAvailable ? 1 : 0);
        dest.writeInt(!isWhisperTuningAvailable ? 1 : 0);
        dest.writeInt(!isAdaptiveOrFixedAvailable ? 1 : 0);
        // The two counts are the last ints. A new field must be appended here and read at the same
        // position in the constructor.
        dest.writeInt(ANCAvailableLevels);
        dest.writeInt(AIAvailableLevels);
    }

    /**
     * Reads the 21 ints in the same order they were written. One read out of place shifts every
     * later field. Only 0 gives true, so any nonzero value reads as false.
     */
    protected FeatureConfigurationWheeler2(Parcel in) {
        isAdaptiveHybridType = (in.readInt() == 0);
        isANCEnabled = (in.readInt() == 0);
        isAIEnabled = (in.readInt() == 0);
        isWVPEnabled = (in.readInt() == 0);
        isSVPEnabled = (in.readInt() == 0);
        isBinauralRecordingEnabled = (in.readInt() == 0);
        // The two settings are copied raw, with no range check.
        AIProfile =  in.readInt();
        ANCLevel = in.readInt();
        
        isFeatureCtrEnabled = (in.readInt() == 0);
        isANCAvailable = (in.readInt() == 0);
        isAIAvailable = (in.readInt() == 0);
        isTriggerAvailable = (in.readInt() == 0);
        isWVPAvailable = (in.readInt() == 0);
        isSVPAvailable = (in.readInt() == 0);
        isEQAvailable = (in.readInt() == 0);
        isBinauralRecordingAvailable = (in.readInt() == 0);
        isFwUpdateAvailable = (in.readInt() == 0);
        isWhisperTuningAvailable = (in.readInt() == 0);
        isAdaptiveOrFixedAvailable = (in.readInt() == 0);
        ANCAvailableLevels = in.readInt();
        AIAvailableLevels = in.readInt();
    }

    /**
     * The framework uses this to rebuild instances through the protected constructor.
     */
    public static final Creator<FeatureConfigurationWheeler2> CREATOR = new Creator<FeatureConfigurationWheeler2>() {
        @Override
        public FeatureConfigurationWheeler2 createFromParcel(Parcel in) {
            return new FeatureConfigurationWheeler2(in);
        }

        @Override
        public FeatureConfigurationWheeler2[] newArray(int size) {
            // The array starts full of nulls, and the caller fills it.
            return new FeatureConfigurationWheeler2[size];
        }
    };
}
