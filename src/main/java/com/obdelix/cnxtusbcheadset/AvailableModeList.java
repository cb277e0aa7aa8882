/*
 * Wraps a list of AvailableMode entries for parceling: writeTypedList flattens each entry through
 * its own writeToParcel, and the Parcel constructor rebuilds the list with AvailableMode.CREATOR.
 */
package com.obdelix.cnxtusbcheadset;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AvailableModeList  implements Parcelable {

    public AvailableModeList(Parcel in) {
        // createTypedArrayList returns null when a null list was written, so availableModes can be
        // null after unparceling.
        availableModes=in.createTypedArrayList(AvailableMode.CREATOR);
    }

    public static final Creator<AvailableModeList> CREATOR = new Creator<AvailableModeList>() {
        @Override
        public AvailableModeList createFromParcel(Parcel source) {
            return new AvailableModeList(source);
        }

        @Override
        public AvailableModeList[] newArray(int size) {
            return new AvailableModeList[size];
        }
    };

    public List<AvailableMode> availableModes;



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(availableModes);
    }
}
