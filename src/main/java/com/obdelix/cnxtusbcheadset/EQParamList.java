/*
 * Parcelable holder for a list of EQParam. Unlike EQCoeffsList, it can be built only from a
 * Parcel.
 */
package com.obdelix.cnxtusbcheadset;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdelix.genericfeature.EQParam;

import java.util.List;

public class EQParamList implements Parcelable {
    public List<EQParam> eqParams;

    public EQParamList(Parcel in) {
        // A null list written by writeTypedList reads back as null, not as an empty list.
        eqParams = in.createTypedArrayList(EQParam.CREATOR);
    }

    public static final Creator<EQParamList> CREATOR = new Creator<EQParamList>() {
        @Override
        public EQParamList createFromParcel(Parcel in) {
            return new EQParamList(in);
        }

        @Override
        public EQParamList[] newArray(int size) {
            return new EQParamList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(eqParams);
    }
}
