/*
 * Wraps a single int result, resValue, so it can cross a Parcel as one int or be duplicated with
 * the copy constructor.
 */
package com.obdelix.cnxtusbcheadset;

import android.os.Parcel;
import android.os.Parcelable;

public class GenericReturnValue implements Parcelable {

    public GenericReturnValue() {

    }

    /**
     * Copies only the int, and reads it from the argument without a null check, so a null argument
     * throws NullPointerException.
     */
    public GenericReturnValue(GenericReturnValue genericReturnValue) {
        this.resValue = genericReturnValue.resValue;
    }

    public GenericReturnValue(Parcel in) {
        resValue = in.readInt();
    }

    public int resValue = 0;

    public static final Creator<GenericReturnValue> CREATOR = new Creator<GenericReturnValue>() {
        @Override
        public GenericReturnValue createFromParcel(Parcel in) {
            return new GenericReturnValue(in);
        }

        @Override
        public GenericReturnValue[] newArray(int size) {
            return new GenericReturnValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.resValue);
    }
}
