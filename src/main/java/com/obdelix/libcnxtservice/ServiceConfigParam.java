package com.obdelix.libcnxtservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parameter of key-value used for ServiceModule parameter passing
 *
 */
public class ServiceConfigParam implements Parcelable {
    public static final Creator<ServiceConfigParam> CREATOR = new Creator<ServiceConfigParam>() {
        @Override
        public ServiceConfigParam createFromParcel(Parcel source) {
            return new ServiceConfigParam(source, 0);
        }

        @Override
        public ServiceConfigParam[] newArray(int size) {
            return new ServiceConfigParam[size];
        }
    };
    /**
     * Parameter key
     */
    public String key;

    /**
     * Parameter value
     */
    public String value;

    public ServiceConfigParam() {
    }

    private ServiceConfigParam(Parcel source) {
        readFromParcel(source);
    }

    public ServiceConfigParam(Parcel source, int ignored) {
        this(source);
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Read message data from the supplied Parcel object.
     *
     * @param source The Parcel object
     */
    public void readFromParcel(Parcel source) {
        key = source.readString();
        value = source.readString();
    }


    /**
     * Flatten this object into a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }
}
