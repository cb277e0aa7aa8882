/*
 * Session used for devices no other session handles. It has device type -101 and display name
 * "Unknown". doInit() builds a placeholder device object but reports failure, and the session runs
 * no commands.
 */
package com.obdelix.libcnxtservice.service;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.obdelix.cnxtusbcheadset.CnxtUsbDeviceBase;
import com.obdelix.libcnxtservice.ServiceModuleCommand;

public class USBUnKnownSession extends USBSessionBase {
	public static final int CNXT_STRING_INDEX_DEVICE_ID = 0x29;
	private static final String TAG = USBUnKnownSession.class.getSimpleName();
	private UnknownCnxtUsbDevice mUnknownDevice = null;

	public String getDeviceIdentifier() {
		return "";
	}

	public USBUnKnownSession(Context context, UsbDevice usbDevice) {
		super(context, usbDevice, -101);
		// Replaces the device name that the base constructor set as the display name.
		setDisplayName("Unknown");
	}

	@Override
	public boolean doInit() {
		Log.d(TAG, "doInit: sid="+mId);
		mUnknownDevice = new UnknownCnxtUsbDevice(mContext, mUsbDevice);
		// Returns false even though the device object now exists; before this runs,
		// getUsbDeviceBase() returns null.
		return false;
	}

	@Override
	public CnxtUsbDeviceBase getUsbDeviceBase() {
		return mUnknownDevice;
	}

	@Override
	public boolean executeCommand(ServiceModuleCommand cmd) {
		return false;
	}

	@Override
	public void onPermissionChanged() {

	}

}
