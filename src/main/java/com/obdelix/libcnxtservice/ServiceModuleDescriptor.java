/*
 * Parcelable descriptor that pairs a module's id with the version passed to ServiceModuleArg. It
 * is written as the superclass fields followed by the module id. Reading from a parcel goes
 * through ServiceDataProxyFactory, whose result is cast to this type.
 */
package com.obdelix.libcnxtservice;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceModuleDescriptor extends ServiceModuleArg {
    public static final Parcelable.Creator<ServiceModuleDescriptor> CREATOR = new Creator<ServiceModuleDescriptor>() {
        public ServiceModuleDescriptor createFromParcel(Parcel source) {
            // Unmarshalling is delegated to the proxy factory; a result of any other type fails
            // the cast with ClassCastException.
            return (ServiceModuleDescriptor) ServiceDataProxyFactory.get().createFromParcel(source);
        }


        public ServiceModuleDescriptor[] newArray(int size) {
            return new ServiceModuleDescriptor[size];
        }
    };
    private String mModuleId;

    public ServiceModuleDescriptor(IServiceModule module, int version) {
        super(version);
        this.mModuleId = module.getId();
    }

    /**
     * Reads the superclass data first, then the module id, the same order in which writeToParcel
     * writes them.
     */
    public ServiceModuleDescriptor(Parcel in, int code, boolean dummy) {
        super(in, code, dummy);
        this.mModuleId = in.readString();
    }


    public String getModuleId() {
        return this.mModuleId;
    }


    public void readFromParcel(Parcel in) {
        this.mModuleId = in.readString();
    }


    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mModuleId);
    }
}
