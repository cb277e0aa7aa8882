/*
 * Carries one mode, an id string and a display-name string, across process boundaries:
 * writeToParcel writes both, and the Parcel constructor rebuilds them through CREATOR.
 */
package com.obdelix.cnxtusbcheadset;

import android.os.Parcel;
import android.os.Parcelable;

public class AvailableMode implements Parcelable {
    /**
     * Reads the id before the display name to match writeToParcel; a string written as null comes
     * back null.
     */
    public AvailableMode(Parcel in) {
        modeId = in.readString();
        modeDisplayName = in.readString();
    }

    public static final Creator<AvailableMode> CREATOR = new Creator<AvailableMode>() {
        @Override
        public AvailableMode createFromParcel(Parcel source) {
            return new AvailableMode(source);
        }

        @Override
        public AvailableMode[] newArray(int size) {
            return new AvailableMode[size];
        }
    };

    public String modeId;
    public String modeDisplayName;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(modeId);
        dest.writeString(modeDisplayName);
    }
}
