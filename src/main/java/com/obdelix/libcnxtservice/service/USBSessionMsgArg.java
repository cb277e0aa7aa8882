/*
 * Carries a snapshot of a session as a service message argument with code 4. When writing, the
 * base fields go first and the descriptor after them. The parcel constructor reads the base fields
 * through super and then calls readFromParcel, so both sides must keep this order.
 */
package com.obdelix.libcnxtservice.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdelix.libcnxtservice.ServiceModuleArg;

public class USBSessionMsgArg extends ServiceModuleArg {

	/**
	 * The descriptor is copied from the session now; later changes to the session do not show up
	 * in this argument.
	 */
	public USBSessionMsgArg(USBSessionBase usbSession) {
		super(4);
		mSessionDescriptor = new UsbSessionDescriptor(usbSession);
	}

	public UsbSessionDescriptor getSession() {
		return mSessionDescriptor;
	}

	public void readFromParcel(Parcel parcel) {
		mSessionDescriptor = (UsbSessionDescriptor) parcel
				.readParcelable(UsbSessionDescriptor.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeParcelable(mSessionDescriptor, flags);
	}

	 public static final Parcelable.Creator<USBSessionMsgArg> CREATOR = new Parcelable.Creator<USBSessionMsgArg>() {
		@Override
		public USBSessionMsgArg createFromParcel(Parcel source) {
			return new USBSessionMsgArg(source,true);
		}
		@Override
		public USBSessionMsgArg[] newArray(int size) {
			return new USBSessionMsgArg[size];
		}
	};
	
	public USBSessionMsgArg(Parcel parcel,boolean flag) {
		// The flag is passed unchanged to the base parcel constructor before the descriptor is
		// read.
		super(parcel, 4,flag);
		readFromParcel(parcel);
	}
	
	private UsbSessionDescriptor mSessionDescriptor;

}
