/*
 * A Parcelable mode entry with an id string and a display-name string. writeToParcel writes the id
 * first and the Parcel constructor reads it first, so any change to the order must be made on both
 * sides. The no-arg constructor lets callers fill the public fields directly.
 */
package com.obdelix.genericfeature;

import android.os.Parcel;
import android.os.Parcelable;

public class AvailableMode implements Parcelable {
    public String modeDisplayName;
    public String modeId;

    public int describeContents() {
        return 0;
    }

    public AvailableMode(Parcel in)
    {
        modeId = in.readString();
        modeDisplayName = in.readString();
    }
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(modeId);
        dest.writeString(modeDisplayName);
    }

    public static final Parcelable.Creator<AvailableMode> CREATOR = new Parcelable.Creator<AvailableMode>() {
        public AvailableMode createFromParcel(Parcel in) {
            return new AvailableMode(in);
        }

        public AvailableMode[] newArray(int size) {
            return new AvailableMode[size];
        }
    };

    public AvailableMode() {
    }
}
