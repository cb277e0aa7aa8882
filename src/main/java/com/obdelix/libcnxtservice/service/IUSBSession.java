/*
 * Declares what a USB session exposes: its id, init, device type and UsbDevice, plus read-write
 * display name, permission flag and unknown-checked flag.
 */
package com.obdelix.libcnxtservice.service;

import android.hardware.usb.UsbDevice;

public interface IUSBSession {

	public int getId(); 
	
	public boolean init();
	
	public int getDeviceType();
	
	public UsbDevice getUsbDevice();
	
	public String getDisplayName();
	public void setDisplayName(String displayName);
	
	public boolean getHasPermission();
	public void setHasPermission(boolean hasPermission);
	
	public boolean getUnknownChecked();
	
	public void setUnknownChecked(boolean standardChecked);
	
}
