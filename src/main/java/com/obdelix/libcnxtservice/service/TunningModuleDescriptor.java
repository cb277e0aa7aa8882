/*
 * Carries a tunning module's port alongside the base descriptor data so that it can travel in a
 * Parcel. The port is taken from the module at construction, or read back after the superclass
 * fields; writeToParcel writes it after them in the same order.
 */
package com.obdelix.libcnxtservice.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdelix.libcnxtservice.ServiceModuleDescriptor;

public class TunningModuleDescriptor extends ServiceModuleDescriptor{

    /**
     * Rebuilds descriptors from a Parcel, always passing readData true to the parcel constructor.
     */
    public static final Parcelable.Creator<TunningModuleDescriptor> CREATOR
            = new Parcelable.Creator<TunningModuleDescriptor>() {
        public TunningModuleDescriptor createFromParcel(Parcel in) {
            return new TunningModuleDescriptor(in,true);
        }

        public TunningModuleDescriptor[] newArray(int size) {
            return new TunningModuleDescriptor[size];
        }
    };
    private int mPort;




    public TunningModuleDescriptor(ITunningModule module) {
        super(module,11);
        mPort = module.getPort();
    }

    public TunningModuleDescriptor(Parcel in, boolean readData) {
        super(in,11,readData);
    }

    public int getPort() {
        return mPort;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Must stay in step with writeToParcel, because the port is the int that directly follows
        // the superclass data.
        mPort = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(getPort());
    }
}
