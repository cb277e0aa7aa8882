/*
 * Builds a connected headset device object from an Android UsbDevice, and keeps one shared factory
 * instance that holds a map from descriptor text to device class. createUsbDeviceBase checks
 * permission and opens the device only long enough to read a string descriptor. It then matches
 * the vendor and product ids against the "Freeman3" entries of an XML device list, and only a
 * match yields a device. That device must pass prepareUsbDevice and then
 * connectUsbDeviceByApplication, and its interface-state listener is registered with CafCmdHelper
 * before it is returned. Every failure is logged and returns null.
 */
package com.obdelix.cnxtusbcheadset;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.obdelix.libcnxtservice.R;
import com.obdelix.universalfunction.CommonUtil;
import com.obdelix.universalfunction.DeviceId;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CnxtUsbFactory {
    private static final String TAG = CnxtUsbFactory.class.getSimpleName();

    private static volatile CnxtUsbFactory mInstance = null;
    private static final Object mSyncObj = new Object();

    /**
     * Keyed by the trimmed descriptor text read in createUsbDeviceBase. Each class needs a public
     * (Context, UsbDevice) constructor and must extend CnxtUsbDeviceBase, or reflection fails or
     * the cast throws.
     */
    private Map<String, Class<?>> mClassMap = null;
    private boolean mInitialized = false;

    private void config(Map<String, Class<?>> classMap) {
        mClassMap = classMap;
        mInitialized = true;
    }

    public static CnxtUsbFactory get() {
        if(mInstance == null) {
            synchronized (mSyncObj) {
                if(mInstance == null) {
                    mInstance = new CnxtUsbFactory();

                    // The default map is installed on first access, so a factory got without init
                    // already has the "CAPE" key and counts as initialized.
                    Map<String, Class<?>> map = new HashMap<>();
                    map.put("CAPE", FreemanCnxtUsbDevice.class);

                    mInstance.config(map);
                }
            }
        }

        return mInstance;
    }

    private boolean identifyDeviceById(Map<String, Object> deviceIdMap, String deviceName, UsbDevice usbDevice) {
        Log.d(TAG, "identifyDeviceById: for each usbDevice name = " + deviceName
                + " & vId = " + usbDevice.getVendorId()  + " & pId = " + usbDevice.getProductId());

        // Map values are cast unchecked to List<DeviceId>. A name with no entry gives null and so
        // false.
        List<DeviceId> deviceIdList = (List<DeviceId>)deviceIdMap.get(deviceName);
        if(deviceIdList == null) {
            // Can't find device by name.
            Log.w(TAG, "identifyDeviceById: no device config for name = " + deviceName);
            return false;
        }

        boolean isCorrectDevice = false;
        for(DeviceId aDeviceId : deviceIdList) {
            // Ids are compared as decimal text: a device with vendor id 1234 matches a configured
            // vendor string of exactly "1234", but not "04D2" or " 1234".
            if(aDeviceId.getVendorId().equals(String.valueOf(usbDevice.getVendorId()))
                    && aDeviceId.getProductId().equals(String.valueOf(usbDevice.getProductId()))) {
                isCorrectDevice = true;
                break;
            }
        }

        Log.d(TAG, "identifyDeviceById: name = " + deviceName  + " & isCorrectDevice: " + isCorrectDevice);

        return isCorrectDevice;
    }


    /**
     * Replaces the whole class map on the shared instance; get() has already installed the default
     * one.
     */
    public static void init(Map<String, Class<?>> map) {
        CnxtUsbFactory instance = get();
        instance.config(map);
    }

    public CnxtUsbDeviceBase createUsbDeviceBase(Context context, UsbDevice usbDevice) {
        if(!mInitialized) {
            Log.e(TAG, "createUsbDeviceBase: before create usb device, call init first");
            return null;
        }

        if(usbDevice == null) {
            Log.e(TAG, "createUsbDeviceBase: UsbDevice is null");
            return null;
        }

        UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        if(usbManager == null) {
            Log.e(TAG, "createUsbDeviceBase: UsbManager is not OK");
            return null;
        }
        if(!usbManager.hasPermission(usbDevice)) {
            Log.e(TAG, "createUsbDeviceBase: UsbDevice has not permission");
            return null;
        }
        UsbDeviceConnection connection = usbManager.openDevice(usbDevice);
        if(connection == null) {
            Log.e(TAG, "createUsbDeviceBase: UsbDeviceConnection is not OK");
            return null;
        }

        // getDeviceString returns an empty string when fewer than three bytes come back, and the
        // empty check below rejects that case. The connection is closed at once, so no handle
        // opened here outlives this method.
        String idStr = UsbHelper.getDeviceString(connection, 41).trim();
        connection.close();
        Log.d(TAG, "createUsbDeviceBase: idStr = " + idStr);
        if(idStr.isEmpty()) {
            Log.e(TAG, "createUsbDeviceBase: idString is null");
            return null;
        }

        CnxtUsbDeviceBase cnxtDevice = null;

        Map<String, Object> deviceIdMap = CommonUtil.getDeviceIdFromXMLConfig(context, R.xml.devicelist);

        try {
            // An unknown key is only logged. The vendor/product check below decides the outcome
            // either way, and a match replaces any instance built here.
            Class<?> aClass = mClassMap.get(idStr);
            if (aClass != null) {
                Constructor<?> constructor = aClass.getConstructor(Context.class, UsbDevice.class);
                cnxtDevice = (CnxtUsbDeviceBase) constructor.newInstance(context, usbDevice);
            } else {
                Log.w(TAG, "createUsbDeviceBase: unknown idStr in class map: " + idStr +
                        ", vid=" + usbDevice.getVendorId() + ", pid=" + usbDevice.getProductId());
            }

            // Example: text "CAPE" with ids listed under "Freeman3" takes this branch, while the
            // same text with unlisted ids reaches the "CAPE" branch and returns null.
            if(identifyDeviceById(deviceIdMap, "Freeman3", usbDevice))
            {
                Log.d(TAG, "createUsbDeviceBase: new Freeman3 device");
                cnxtDevice = new FreemanCnxtUsbDevice(context, usbDevice);
                cnxtDevice.setDeviceName("Freeman3");
            }
            else if (idStr.contains("CAPE"))
            {
                if(identifyDeviceById(deviceIdMap, "Freeman3", usbDevice))
                {
                    Log.d(TAG, "createUsbDeviceBase: new Freeman3 (CAPE) device");
                    cnxtDevice = new FreemanCnxtUsbDevice(context, usbDevice);
                    cnxtDevice.setDeviceName("Freeman3");
                }
                else
                {
                    Log.e(TAG, "createUsbDeviceBase: unknown CAPE device");
                    return null;
                }
            }
            else
            {
                Log.e(TAG, "createUsbDeviceBase: the usbDevice is not from Obdelix");
                return null;
            }

            // Short-circuit evaluation means connectUsbDeviceByApplication runs only after
            // prepareUsbDevice returns true.
            if(!cnxtDevice.prepareUsbDevice() || !cnxtDevice.connectUsbDeviceByApplication())
            {
                Log.e(TAG, "createUsbDeviceBase: prepareUsbDevice failed");
                return null;
            }
        }
        catch(NoSuchMethodException ex) {
            Log.e(TAG, "createUsbDeviceBase: NoSuchMethodException : " + ex);
            ex.printStackTrace();
        }
        catch(IllegalAccessException ex) {
            Log.e(TAG, "createUsbDeviceBase: IllegalAccessException : " + ex);
            ex.printStackTrace();
        }
        catch(InstantiationException ex) {
            Log.e(TAG, "createUsbDeviceBase: InstantiationException : " + ex);
            ex.printStackTrace();
        }
        catch(InvocationTargetException ex) {
            Log.e(TAG, "createUsbDeviceBase: InvocationTargetException : " + ex);
            ex.printStackTrace();
        }
        catch(ExceptionInInitializerError ex) {
            Log.e(TAG, "createUsbDeviceBase: ExceptionInInitializerError : " + ex);
            ex.printStackTrace();
        }
        catch(Exception ex) {
            Log.e(TAG, "createUsbDeviceBase: Exception : " + ex);
            ex.printStackTrace();
            return null;
        }

        if(cnxtDevice == null) {
            Log.e(TAG, "createUsbDeviceBase: failed to create known cnxt usb device for idStr = " + idStr);
            return null;
        }

        cnxtDevice.getFwVersion();

        // Each successful creation adds one more listener here.
        CafCmdHelper.addInterfaceStateListener(cnxtDevice.mInterfaceStateListener);

        return cnxtDevice;
    }
}
