package com.obdelix.libcnxtservice;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class BooleanMsgArg extends ServiceModuleArg {
    public static final Creator<BooleanMsgArg> CREATOR = new Creator<BooleanMsgArg>() {
        @Override
        public BooleanMsgArg createFromParcel(Parcel source) {
            return new BooleanMsgArg(source, true);
        }

        @Override
        public BooleanMsgArg[] newArray(int size) {
            return new BooleanMsgArg[size];
        }
    };
    private boolean mMsg;

    public BooleanMsgArg(boolean msg) {
        super(3);
        mMsg = msg;
    }

    public BooleanMsgArg(Parcel parcel, boolean hasType) {
        super(parcel, 3, hasType);
        mMsg = false;
        readFromParcel(parcel);
    }

    public boolean getMsg() {
        return mMsg;
    }

    /**
     * Read message data from the supplied Parcel object.
     *
     * @param parcel The Parcel object
     */
    public void readFromParcel(Parcel parcel) {
        mMsg = parcel.readInt() != 0;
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
        out.writeInt(mMsg ? 1 : 0);
    }
}
