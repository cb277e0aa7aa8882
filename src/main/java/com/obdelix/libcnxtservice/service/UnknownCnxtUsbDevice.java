/*
 * Placeholder device object that reads no firmware or button data and reports chip code 0, so an
 * unknown session still has a CnxtUsbDeviceBase.
 */
package com.obdelix.libcnxtservice.service;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.obdelix.cnxtusbcheadset.CnxtUsbDeviceBase;

public class UnknownCnxtUsbDevice extends CnxtUsbDeviceBase {

	public UnknownCnxtUsbDevice(Context context, UsbDevice usbDevice) {
		super(context, usbDevice);
	}

	private static final String TAG = UnknownCnxtUsbDevice.class
			.getSimpleName();

	@Override
	public void getFwVersion() {
	}
	
	@Override
	public void getHidBtnValue(byte[] bin){
		
	}

	@Override
	public int getDeviceChipCode() {
		return 0;
	}

	
}
