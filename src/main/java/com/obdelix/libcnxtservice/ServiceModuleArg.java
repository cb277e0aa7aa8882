package com.obdelix.libcnxtservice;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class ServiceModuleArg implements Parcelable {
    private static final String TAG = ServiceModuleArg.class.getSimpleName();

    protected int mArgType;

    public ServiceModuleArg(int msgType) {
        mArgType = msgType;
    }

    public ServiceModuleArg(Parcel parcel, int type, boolean hasType) {
        mArgType = type;
        if (hasType) {
            int msgType = parcel.readInt();
            if (msgType != mArgType) {
                SmartLog.d(TAG, "ServiceModuleArg: mArgType");
            }

        }
    }

    public static final Creator<ServiceModuleArg> CREATOR = new Creator<ServiceModuleArg>() {
        @Override
        public ServiceModuleArg createFromParcel(Parcel source) {
            return ServiceDataProxyFactory.get().createFromParcel(source);
        }

        @Override
        public ServiceModuleArg[] newArray(int size) {
            return new ServiceModuleArg[size];
        }
    };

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
     * Flatten this object into a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mArgType);
    }
}
