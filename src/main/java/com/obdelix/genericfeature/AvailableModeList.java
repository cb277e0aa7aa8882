/*
 * A Parcelable wrapper around a list of AvailableMode entries.
 */
package com.obdelix.genericfeature;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AvailableModeList implements Parcelable {
    public List<AvailableMode> availableModes;

    public int describeContents() {
        return 0;
    }
    public AvailableModeList(Parcel in)
    {
        // Pairs with writeTypedList below. A null list is written as a negative count and read
        // back as null, so a null list survives the round trip.
        availableModes = in.createTypedArrayList(AvailableMode.CREATOR);
    }
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(availableModes);
    }

    public static final Parcelable.Creator<AvailableModeList> CREATOR = new Parcelable.Creator<AvailableModeList>() {
        public AvailableModeList createFromParcel(Parcel in) {
            return new AvailableModeList(in);
        }

        public AvailableModeList[] newArray(int size) {
            return new AvailableModeList[size];
        }
    };
    /**
     * Keeps the caller's list reference as is.
     */
    public AvailableModeList(List<AvailableMode> list) {
        this.availableModes = list;
    }
}
