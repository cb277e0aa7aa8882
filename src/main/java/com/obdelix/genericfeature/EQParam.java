/*
 * A Parcelable setting for one EQ band: band, frequency, qFactor, gain, filterType and sampleRate.
 * IEqualizer reads and sets bands through it, and PersistEQParams keeps a list of them. The Parcel
 * order is band, frequency, qFactor, gain, filterType, sampleRate, which differs from the field
 * declaration order. Only the Parcel order matters, and both the constructor and writeToParcel
 * must follow it.
 */
package com.obdelix.genericfeature;

import android.os.Parcel;
import android.os.Parcelable;

public class EQParam implements Parcelable {
    public int band;
    public int filterType = 0;
    public int frequency = 0;
    public double gain = 0.0d;
    public double qFactor = 0.0d;
    public int sampleRate = 0;

    public int describeContents() {
        return 0;
    }

    public EQParam(Parcel in)
    {
        band = in.readInt();
        frequency = in.readInt();
        qFactor = in.readDouble();
        gain = in.readDouble();
        filterType = in.readInt();
        sampleRate = in.readInt();
    }
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(band);
        dest.writeInt(frequency);
        dest.writeDouble(qFactor);
        dest.writeDouble(gain);
        dest.writeInt(filterType);
        dest.writeInt(sampleRate);
    }

    public static final Parcelable.Creator<EQParam> CREATOR = new Parcelable.Creator<EQParam>() {
        public EQParam createFromParcel(Parcel in) {
            return new EQParam(in);
        }

        public EQParam[] newArray(int size) {
            return new EQParam[size];
        }
    };
    /**
     * A field-by-field copy. Every field is a primitive, so the copy is fully independent.
     */
    public EQParam(EQParam other) {
        this.band = other.band;
        this.frequency = other.frequency;
        this.qFactor = other.qFactor;
        this.gain = other.gain;
        this.filterType = other.filterType;
        this.sampleRate = other.sampleRate;
    }

    public EQParam() {
    }
}
