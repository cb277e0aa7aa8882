/*
 * A Parcelable holding one band's integer coefficients B0, B1, B2, A0 and A1, plus sampleRate,
 * band and a byte Gain. IEqualizer.getF3EQCoefficientList returns these. The Parcel order is
 * sampleRate, band, B0, B1, B2, A0, A1, Gain, and the Parcel constructor must read in exactly the
 * order writeToParcel writes. Besides the no-arg constructor, a copy constructor copies every
 * field.
 */
package com.obdelix.genericfeature;

import android.os.Parcel;
import android.os.Parcelable;

public class BandEQCoefficient implements Parcelable {
    public int A0;
    public int A1;
    public int B0;
    public int B1;
    public int B2;
    public int band;
    public int sampleRate = 0;
    public byte Gain = 0;

    public int describeContents() {
        return 0;
    }

    public BandEQCoefficient(Parcel in)
    {
        sampleRate = in.readInt();
        band = in.readInt();
        B0 = in.readInt();
        B1 = in.readInt();
        B2 = in.readInt();
        A0 = in.readInt();
        A1 = in.readInt();
        Gain = in.readByte();
    }
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sampleRate);
        dest.writeInt(band);
        dest.writeInt(B0);
        dest.writeInt(B1);
        dest.writeInt(B2);
        dest.writeInt(A0);
        dest.writeInt(A1);
        dest.writeByte(Gain);
    }

    public static final Parcelable.Creator<BandEQCoefficient> CREATOR = new Parcelable.Creator<BandEQCoefficient>() {
        public BandEQCoefficient createFromParcel(Parcel in) {
            return new BandEQCoefficient(in);
        }

        public BandEQCoefficient[] newArray(int size) {
            return new BandEQCoefficient[size];
        }
    };
    /**
     * Every field is a primitive, so the copy shares nothing with the source and can be changed on
     * its own.
     */
    public BandEQCoefficient(BandEQCoefficient other) {
        this.sampleRate = other.sampleRate;
        this.band = other.band;
        this.B0 = other.B0;
        this.B1 = other.B1;
        this.B2 = other.B2;
        this.A0 = other.A0;
        this.A1 = other.A1;
        this.Gain = other.Gain;
    }

    public BandEQCoefficient() {
    }
}
