/*
 * Models one USB device session and the path from creation to use. The constructor gives the
 * session a process-wide id and takes the device name as its display name. init() reads the USB
 * permission and then hands over to the subclass's doInit(). Key events from the object returned
 * by getUsbDeviceBase() pass through one internal listener. That listener calls the onUsbKeyEvent
 * hook and then each registered listener. release() clears the listeners and the device reference.
 */
package com.obdelix.libcnxtservice.service;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;

import com.obdelix.cnxtusbcheadset.CnxtUsbDeviceBase;
import com.obdelix.genericfeature.IUsbKeyEvent;
import com.obdelix.genericfeature.IUsbKeyEventListener;
import com.obdelix.libcnxtservice.IServiceModuleCmdExecutor;
import com.obdelix.libcnxtservice.SmartLog;

import java.util.ArrayList;
import java.util.List;

public abstract class USBSessionBase implements IUSBSession, IServiceModuleCmdExecutor {

	private static final String TAG = USBSessionBase.class.getSimpleName();
	
	/**
	 * Lock shared by all sessions so that concurrent constructors never get the same id; because
	 * the counter is pre-incremented, the first session gets id 1.
	 */
	private static final Object mClassSyncObj = new Object();
	private static int mClassIdCounter = 0;
	
	protected Context mContext;
	protected int mId;
	protected int mDeviceType;
	protected boolean mUnknownChecked = false;
	protected boolean mHasPermission;
	protected String mDisplayName;
	protected AudioManager mAudioManager = null;
	protected UsbDevice mUsbDevice;
	
	private static int generateSessionId() {
		synchronized (mClassSyncObj) {
			return ++mClassIdCounter;
		}
	}

	public USBSessionBase(Context context, UsbDevice usbDevice, int deviceType) {
		mContext = context;
		mDeviceType = deviceType;
		mId = generateSessionId();
		mUsbDevice = usbDevice;
		// Reads the name from the device, so the constructor needs a non-null usbDevice.
		mDisplayName = mUsbDevice.getDeviceName();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	public abstract boolean doInit();

	private final List<IUsbKeyEventListener> mKeyEventListeners = new ArrayList<IUsbKeyEventListener>();

	public void addUsbKeyEventListener(IUsbKeyEventListener listener) {
		mKeyEventListeners.add(listener);
		// Only devices implementing IUsbKeyEvent report key events
		try {
			// If the device object does not implement IUsbKeyEvent, the cast throws and the
			// exception is swallowed, so the listener stays stored but never receives events.
			IUsbKeyEvent keyObj = (IUsbKeyEvent) getUsbDeviceBase();
			keyObj.addUsbKeyEventListener(mUsbKeyListener);
		} catch (java.lang.ClassCastException e) {

		}
	}

	public abstract CnxtUsbDeviceBase getUsbDeviceBase();

	@Override
	public int getDeviceType() {
		return mDeviceType;
	}

	@Override
	public String getDisplayName() {
		return mDisplayName;
	}

	@Override
	public boolean getHasPermission() {
		return mHasPermission;
	}

	@Override
	public int getId() {
		return mId;
	}

	@Override
	public boolean getUnknownChecked() {
		return mUnknownChecked;
	}

	@Override
	public UsbDevice getUsbDevice() {
		return mUsbDevice;
	}

	@Override
	public boolean init() {
		SmartLog.d(TAG, "init: sid="+mId);
		UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		// Permission is stored before doInit() runs, so subclass initialisation can read
		// mHasPermission.
		mHasPermission = usbManager.hasPermission(mUsbDevice);
		return doInit();
	}

	public abstract void onPermissionChanged();

	/**
	 * Hook that does nothing by default; mUsbKeyListener calls it before the registered listeners.
	 */
	public void onUsbKeyEvent(int keyCode, boolean bKeyDown) {

	};

	@Override
	public void release() {
		SmartLog.d(TAG, "release: sid="+mId);
		mKeyEventListeners.clear();
		// After release, getUsbDevice() returns null, and so does any descriptor built from this
		// session afterwards.
		mUsbDevice = null;
	}

	@Override
	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}
	
	@Override
	public void setHasPermission(boolean value) {
		mHasPermission = value;
		// Runs the subclass callback on every call, even when the value does not change.
		onPermissionChanged();
	}

	@Override
	public void setUnknownChecked(boolean value) {
		mUnknownChecked = value;
	}
	
	/**
	 * Single listener registered on the device object; it forwards each event to the hook first
	 * and then to the listeners in the order they were added.
	 */
	IUsbKeyEventListener mUsbKeyListener = new IUsbKeyEventListener() {

		@Override
		public void onUsbKeyEvent(int keyCode, boolean bKeyDown) {
			USBSessionBase.this.onUsbKeyEvent(keyCode, bKeyDown);
			for (IUsbKeyEventListener listener : mKeyEventListeners) {
				listener.onUsbKeyEvent(keyCode, bKeyDown);
			}
		}
	};
	
}
