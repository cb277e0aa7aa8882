package com.obdelix.libcnxtservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An argument of a number used for ServiceModule message to transfer a number data.
 */
public class LongMsgArg extends ServiceModuleArg {
    public static final Creator<LongMsgArg> CREATOR = new Creator<LongMsgArg>() {
        @Override
        public LongMsgArg createFromParcel(Parcel source) {
            return new LongMsgArg(source, true);
        }

        @Override
        public LongMsgArg[] newArray(int size) {
            return new LongMsgArg[size];
        }
    };
    private int mLong;

    /**
     * Create and initialize the argument object
     * @param lNumber Specify a number for initialization
     */
    public LongMsgArg(int lNumber) {
        super(1);
        mLong = lNumber;
    }

    public LongMsgArg(Parcel parcel, boolean hasType) {
        super(parcel, 1, hasType);
        readFromParcel(parcel);
    }

    /**
     * Get the argument number.
     *
     * @return Returns the number.
     */
    public int getLong() {
        return mLong;
    }

    /**
     * Read message data from the supplied Parcel object.
     *
     * @param parcel The Parcel object
     */
    public void readFromParcel(Parcel parcel) {
        mLong = parcel.readInt();
    }


    /**
     * Flatten this object into a Parcel.
     *
     * @param out   The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(mLong);
    }
}
