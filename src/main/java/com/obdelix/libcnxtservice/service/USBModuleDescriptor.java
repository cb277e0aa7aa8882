/*
 * Parcelable descriptor for USB modules that tags itself with the USB module descriptor type code
 * and defers every parcel read and write to ServiceModuleDescriptor.
 */
package com.obdelix.libcnxtservice.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdelix.libcnxtservice.ServiceModuleDescriptor;

public class USBModuleDescriptor extends ServiceModuleDescriptor
{
	public USBModuleDescriptor(IUSBModule module) {
		super(module, ServiceConstants.MsgArgUSBModuleDescriptor);
	}
	
	public USBModuleDescriptor(Parcel in, boolean headerRead) {
		super(in, ServiceConstants.MsgArgUSBModuleDescriptor, headerRead);
	}
	
	/**
	 * Both overrides only call the base, so the parcel layout is exactly the base class's layout.
	 */
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
	}
	
	public static final Parcelable.Creator<USBModuleDescriptor> CREATOR = 
			new Parcelable.Creator<USBModuleDescriptor>() {

				@Override
				public USBModuleDescriptor createFromParcel(Parcel source) {					
					// Passes headerRead as true, as StringMsgArg's creator does; the type code
					// given to the base is the same in both constructors.
					return new USBModuleDescriptor(source, true);					
				}

				@Override
				public USBModuleDescriptor[] newArray(int size) {
					return new USBModuleDescriptor[size];
				}
		
	};

}
