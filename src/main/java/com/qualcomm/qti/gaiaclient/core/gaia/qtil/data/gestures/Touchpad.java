/*
 * Lists the touchpad options, each with a numeric id, and passes them across Android Parcels by
 * constant name. valueOf(int) turns an id back into a constant; writeToParcel and createFromParcel
 * must both keep using the name.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.gestures;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class representing the different possibilities for a touchpad.
 */

public enum Touchpad implements Parcelable
{
    SINGLE(0x00),
    RIGHT(0x01),
    LEFT(0x02),
    BOTH(0x03);

    /**
     * Creator to use for Parcelable
     */
    public static final Creator<Touchpad> CREATOR = new Creator<Touchpad>()
    {
        @Override
        public Touchpad createFromParcel(Parcel in)
        {
            // Calls the String overload of Enum.valueOf, which throws IllegalArgumentException if
            // the name matches no constant.
            return Touchpad.valueOf(in.readString());
        }

        @Override
        public Touchpad[] newArray(int size)
        {
            return new Touchpad[size];
        }
    };

    /**
     * Kept once because values() makes a new array on every call.
     */
    private static final Touchpad[] VALUES = values();

    private final int id;

    Touchpad(int id)
    {
        this.id = id;
    }

    public static Touchpad valueOf(int id)
    {
        for(Touchpad touchpad : VALUES)
        {
            if(touchpad.id == id)
            {
                return touchpad;
            }
        }

        // Any id with no constant, for example 0x04, gives null, so callers must check for it.
        return null;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public int getId()
    {
        return this.id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The name is written rather than the id, so renaming a constant changes what is stored in
        // a Parcel.
        dest.writeString(this.name());
    }
}
