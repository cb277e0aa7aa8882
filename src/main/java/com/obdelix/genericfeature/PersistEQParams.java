/*
 * A Parcelable bundling a list of EQParam with an eqModeIndex, the type that IEqualizer saves to
 * and loads from flash. writeToParcel writes the typed list before the index, and the Parcel
 * constructor reads them in that order. A null list round-trips as null.
 */
package com.obdelix.genericfeature;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PersistEQParams implements Parcelable {
    public int eqModeIndex = 0;
    public List<EQParam> eqParams;

    public int describeContents() {
        return 0;
    }

    public PersistEQParams(Parcel in) {
        eqParams = in.createTypedArrayList(EQParam.CREATOR);
        eqModeIndex = in.readInt();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(eqParams);
        dest.writeInt(eqModeIndex);
    }

    public static final Parcelable.Creator<PersistEQParams> CREATOR = new Parcelable.Creator<PersistEQParams>() {
        public PersistEQParams createFromParcel(Parcel in) {
            return new PersistEQParams(in);
        }

        public PersistEQParams[] newArray(int size) {
            return new PersistEQParams[size];
        }
    };

    /**
     * Stores the given list reference, and eqModeIndex stays 0.
     */
    public PersistEQParams(List<EQParam> list) {
        this.eqParams = list;
    }


    public PersistEQParams() {
    }
}
