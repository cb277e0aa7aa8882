/*
 * Parcelable snapshot of a session's id, type, display name, permission flag and UsbDevice, used
 * to send session state through a Parcel. writeToParcel and readFromParcel go through the fields
 * in the same order, so any change to one must be made in the other too.
 */
package com.obdelix.libcnxtservice.service;

import android.hardware.usb.UsbDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class UsbSessionDescriptor implements Parcelable {

	/**
	 * mUnknownChecked is not copied from the session, so a descriptor built here always keeps it
	 * false and writes 0.
	 */
	public UsbSessionDescriptor(USBSessionBase session) {
		mSessionId = session.getId();
		mDeviceType = session.getDeviceType();
		mDisplayName = session.getDisplayName();
		mHasPermission = session.getHasPermission();
		mUsbDevice = session.getUsbDevice();
	}

	public int getDeviceType() {
		return mDeviceType;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public boolean getHasPermission() {
		return mHasPermission;
	}

	public int getSessionId() {
		return mSessionId;
	}

	public void readFromParcel(Parcel parcel) {
		mSessionId = parcel.readInt();
		mDeviceType = parcel.readInt();
		// Booleans travel as ints: the writer sends 1 or 0, and the reader treats any nonzero
		// value as true.
		mUnknownChecked = (parcel.readInt() != 0);
		mHasPermission = (parcel.readInt() != 0);
		mDisplayName = parcel.readString();
		mUsbDevice = parcel.readParcelable(UsbDevice.class.getClassLoader());
	}

	/**
	 * Changes only this copy; the session it came from is not updated.
	 */
	public void setHasPermission(boolean hasPermission) {
		mHasPermission = hasPermission;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(mSessionId);
		parcel.writeInt(mDeviceType);
		parcel.writeInt(mUnknownChecked ? 1 : 0);
		parcel.writeInt(mHasPermission ? 1 : 0);
		parcel.writeString(mDisplayName);
		parcel.writeParcelable(mUsbDevice, flags);
	}

	public static final Creator<UsbSessionDescriptor> CREATOR = new Creator<UsbSessionDescriptor>() {

		@Override
		public UsbSessionDescriptor createFromParcel(Parcel source) {
			return new UsbSessionDescriptor(source);
		}

		@Override
		public UsbSessionDescriptor[] newArray(int size) {
			return new UsbSessionDescriptor[size];
		}
	};

	public UsbDevice getUsbDevice() {
		return mUsbDevice;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private int mSessionId;
	private int mDeviceType;
	private boolean mUnknownChecked;
	private boolean mHasPermission;
	private String mDisplayName;
	private UsbDevice mUsbDevice;

	/**
	 * Used only by CREATOR to rebuild a descriptor from the fields written by writeToParcel.
	 */
	private UsbSessionDescriptor(Parcel parcel) {
		readFromParcel(parcel);
	}
}
