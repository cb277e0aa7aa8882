/*
 * Parcelable holder for a list of BandEQCoefficient, written with writeTypedList and read back
 * with createTypedArrayList, so element count and order survive the trip.
 */
package com.obdelix.cnxtusbcheadset;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdelix.genericfeature.BandEQCoefficient;

import java.util.List;

public class EQCoeffsList implements Parcelable {
    public List<BandEQCoefficient>  eqCoeffs;

    public EQCoeffsList(Parcel in) {
        eqCoeffs = in.createTypedArrayList(BandEQCoefficient.CREATOR);
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up here.
     */
    public EQCoeffsList(List<BandEQCoefficient> coeffs) {
        this.eqCoeffs = coeffs;
    }

    public static final Creator<EQCoeffsList> CREATOR = new Creator<EQCoeffsList>() {
        @Override
        public EQCoeffsList createFromParcel(Parcel in) {
            return new EQCoeffsList(in);
        }

        @Override
        public EQCoeffsList[] newArray(int size) {
            return new EQCoeffsList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(eqCoeffs);
    }
}
