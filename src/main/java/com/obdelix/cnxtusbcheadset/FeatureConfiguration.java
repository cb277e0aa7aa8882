/*
 * Carries a headset's feature state across a Parcel: which features are on, the AIProfile and
 * ANCLevel ints, which features are offered, and two level counts. The Parcel constructor and
 * writeToParcel handle the same 21 ints in the same order, so adding, removing or moving a field
 * must change both together, or every later value shifts. The Parcel constructor is the only
 * constructor, so every declared default is overwritten on creation.
 */
package com.obdelix.cnxtusbcheadset;

import android.os.Parcel;
import android.os.Parcelable;

public class FeatureConfiguration implements Parcelable {
    /**
     * First block of nine values, written first: the on/off flags plus two raw ints.
     */
    public boolean isAdaptiveHybridType = false;
    public boolean isANCEnabled = false;
    public boolean isAIEnabled = false;
    public boolean isWVPEnabled = false;
    public boolean isSVPEnabled = true;
    public boolean isBinauralRecordingEnabled = false;
    public int AIProfile = 0;
    public int ANCLevel = 0;
    public boolean isFeatureCtrEnabled = false;

    /**
     * Second block of twelve values, written after the first: ten availability flags followed by
     * two ints.
     */
    public boolean isANCAvailable = false;
    public boolean isAIAvailable = false;
    public boolean isTriggerAvailable = false;
    public boolean isWVPAvailable = false;
    public boolean isSVPAvailable = false;
    public boolean isEQAvailable = false;
    public boolean isBinauralRecordingAvailable = true;
    public boolean isFwUpdateAvailable = true;
    public boolean isWhisperTuningAvailable = true;
    public boolean isAdaptiveOrFixedAvailable = false;
    public int ANCAvailableLevels = 0;
    public int AIAvailableLevels = 0;

    public FeatureConfiguration(Parcel in) {
        // 0 reads as true, and any other value, not just 1, reads as false.
        this.isAdaptiveHybridType = in.readInt() == 0;
        this.isANCEnabled = in.readInt() == 0;
        this.isAIEnabled = in.readInt() == 0;
        this.isWVPEnabled = in.readInt() == 0;
        this.isSVPEnabled = in.readInt() == 0;
        this.isBinauralRecordingEnabled = in.readInt() == 0;
        // Ints are copied as they are with no range check, so a negative or out-of-range level
        // passes through unchanged.
        this.AIProfile = in.readInt();
        this.ANCLevel = in.readInt();
        this.isFeatureCtrEnabled = in.readInt() == 0;

        this.isANCAvailable = in.readInt() == 0;
        this.isAIAvailable = in.readInt() == 0;
        this.isTriggerAvailable = in.readInt() == 0;
        this.isWVPAvailable = in.readInt() == 0;
        this.isSVPAvailable = in.readInt() == 0;
        this.isEQAvailable = in.readInt() == 0;
        this.isBinauralRecordingAvailable = in.readInt() == 0;
        this.isFwUpdateAvailable = in.readInt() == 0;
        this.isWhisperTuningAvailable = in.readInt() == 0;
        this.isAdaptiveOrFixedAvailable = in.readInt() == 0;
        this.ANCAvailableLevels = in.readInt();
        this.AIAvailableLevels = in.readInt();
    }

    public static final Creator<FeatureConfiguration> CREATOR = new Creator<FeatureConfiguration>() {
        @Override
        public FeatureConfiguration createFromParcel(Parcel in) {
            return new FeatureConfiguration(in);
        }

        @Override
        public FeatureConfiguration[] newArray(int size) {
            return new FeatureConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    // Booleans are written as 0 for true and 1 for false, matching the Parcel constructor.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isAdaptiveHybridType? 0:1);
        dest.writeInt(this.isANCEnabled? 0:1);
        dest.writeInt(this.isAIEnabled? 0:1);
        dest.writeInt(this.isWVPEnabled? 0:1);
        dest.writeInt(this.isSVPEnabled? 0:1);
        dest.writeInt(this.isBinauralRecordingEnabled? 0:1);
        dest.writeInt(this.AIProfile);
        dest.writeInt(this.ANCLevel);
        dest.writeInt(this.isFeatureCtrEnabled ? 0:1);

        dest.writeInt(this.isANCAvailable ? 0:1);
        dest.writeInt(this.isAIAvailable ? 0:1);
        dest.writeInt(this.isTriggerAvailable? 0:1);
        dest.writeInt(this.isWVPAvailable? 0:1);
        dest.writeInt(this.isSVPAvailable? 0:1);
        dest.writeInt(this.isEQAvailable? 0:1);
        dest.writeInt(this.isBinauralRecordingAvailable? 0:1);
        dest.writeInt(this.isFwUpdateAvailable ? 0:1);
        dest.writeInt(this.isWhisperTuningAvailable ? 0:1);
        dest.writeInt(this.isAdaptiveOrFixedAvailable ? 0:1);
        dest.writeInt(this.ANCAvailableLevels);
        dest.writeInt(this.AIAvailableLevels);
    }

}
