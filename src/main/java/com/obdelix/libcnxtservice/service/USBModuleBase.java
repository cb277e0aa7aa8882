/*
 * Base for USB service modules. doInit takes a pipe-separated device list from the init params,
 * builds a session factory from it, and registers listeners for USB attach, detach and permission
 * events. Subclasses get those events through the three abstract callbacks, and use createSession
 * and requestPermission to build sessions and ask for access. requestPermission and createSession
 * both depend on objects that doInit creates. release drops both detectors and the manager before
 * the base release.
 */
package com.obdelix.libcnxtservice.service;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.obdelix.cnxtusbcheadset.CnxtUsbDeviceBase;
import com.obdelix.libcnxtservice.ServiceModuleBase;
import com.obdelix.libcnxtservice.SmartLog;
import com.obdelix.libcnxtservice.utils.UsbDeviceDetector;
import com.obdelix.libcnxtservice.utils.UsbDevicePermissionDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

public abstract class USBModuleBase extends ServiceModuleBase implements IUSBModule
{
	private static final String TAG = USBModuleBase.class.getSimpleName();

	public static String getTag() {
		return TAG;
	}

	/**
	 * Holds the same text as the private init key, so the config and init params use one name.
	 */
	public static final String MEDIAMODULE_CONFIG_KEY_CNXT_DEVICES = "cnxt_devices";

	private static final String INIT_PARAM_KEY_CNXT_DEVICES = "cnxt_devices";
    /**
     * Quoted before splitting because split takes a regex, where a bare "|" means alternation and
     * would split between every character.
     */
    private static final String INIT_PARAM_VALUE_CNXT_DEVICES_SPLITER = "|";
    
	/**
	 * Filled by doInit with each entry of the device list; for example "a|b" gives two entries.
	 */
	private final List<String> mCnxtDevices41String =new ArrayList<>();

	protected UsbManager mUsbManager = null;
	/**
	 * Overwritten by every plug or unplug event, so it holds the most recent device either way.
	 */
	protected UsbDevice mUsbDevice = null;
	
	private UsbDeviceDetector mUsbDetector;
	private UsbDevicePermissionDetector mUsbPermissionDetector;
	
	/**
	 * Null until doInit; createSession dereferences it.
	 */
	protected UsbSessionFactory mSessionFactory = null;
	public USBSessionBase createSession(CnxtUsbDeviceBase usbDeviceBase, UsbDevice usbDevice) {
		return mSessionFactory.createSession(usbDeviceBase, mContext, usbDevice);
	}

	@Override
	public boolean doInit(Map<String, Object> params) {
		SmartLog.d(TAG, "doInit: ");
		// A missing key gives the factory null here, but the requireNonNull below then throws
		// NullPointerException, after both detectors have already been registered.
		mSessionFactory = new UsbSessionFactory((String) params.get(INIT_PARAM_KEY_CNXT_DEVICES));

		mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		
		mUsbDetector = new UsbDeviceDetector(mContext);
		mUsbDetector.addOnUsbDeviceStateChanged(mUsbDeviceStateChanged);
		mUsbPermissionDetector = new UsbDevicePermissionDetector(mContext);
		mUsbPermissionDetector.addOnPermissionStateChanged(permissionStateChanged);
		Collections.addAll(mCnxtDevices41String,
				((String) Objects.requireNonNull(params.get(INIT_PARAM_KEY_CNXT_DEVICES))).split(Pattern.quote(INIT_PARAM_VALUE_CNXT_DEVICES_SPLITER)));

		return true;
	}

	@Override
	public void release() {
		SmartLog.d(TAG, "release");
		if(mUsbDetector!=null) {
			mUsbDetector.release();
			mUsbDetector=null;
		}
		if(mUsbPermissionDetector!=null) {
			mUsbPermissionDetector.release();
			mUsbPermissionDetector=null;
		}
		mUsbManager=null;
 		super.release();
	}
	
	public void requestPermission(USBSessionBase session) {
		SmartLog.d(TAG, "requestPermission: sessionID = " + session.getId());
		// Does nothing when the session already holds permission; the answer arrives later through
		// permissionStateChanged.
		if (!session.getHasPermission()) {
			mUsbPermissionDetector.requestUsbDevicePermission(session.getUsbDevice());
		}
	}

	private final UsbDeviceDetector.onUsbDeviceStateChanged mUsbDeviceStateChanged =
			new UsbDeviceDetector.onUsbDeviceStateChanged() {
                @Override
                public void plugStateChange(UsbDevice usbDevice, boolean isAttached) {
                    // Stored before dispatch so subclasses can also read the event's device from
                    // mUsbDevice.
                    mUsbDevice = usbDevice;
                    SmartLog.d(getTag(), "plugStateChange: mUsbDevice isAttached:" + isAttached);
                    if (isAttached) {
                        onUsbDeviceAttached(mUsbDevice);
                    } else {
                        onUsbDeviceDetached(mUsbDevice);
                    }
                }
            };

	private final UsbDevicePermissionDetector.onPermissionStateChanged permissionStateChanged = new UsbDevicePermissionDetector.onPermissionStateChanged() {
		@Override
		public void permissionStateChange(UsbDevice device, boolean isAllowed) {
			SmartLog.d(TAG, "permissionStateChange: isAllowed: " + isAllowed);
                // The answer names the device it is for, which need not be the latest plugged.
                if (device != null) {
                    onPermissionChanged(device, isAllowed);
                } else {
                    // With no device there is nothing to hand to onPermissionChanged, so the event
                    // is only logged.
                    SmartLog.e(TAG, "permissionStateChange: RC_GENERIC_FAILURE " +
                                    "RC_GENERIC_FAILURE RC_GENERIC_FAILURE RC_GENERIC_FAILURE " +
                                    "RC_GENERIC_FAILURE");
                }
		}
	};

	/**
	 * Called for each permission answer that names a non-null device.
	 */
	public abstract void onPermissionChanged(UsbDevice usbDevice, boolean isAllowed);

	public abstract void onUsbDeviceAttached(UsbDevice usbDevice);

	public abstract void onUsbDeviceDetached(UsbDevice usbDevice);
}
