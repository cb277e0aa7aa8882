/*
 * Abstract base for one USB headset that passes a shared connection between two owners. The app
 * claims the HID interface with id 3 and reads key reports through HidInterruptReader. The
 * FirmwareUpdate native library takes the connection's file descriptor for firmware reads, updates
 * and resets. prepareUsbDevice must run first to open the connection. checkIsCnxtUsbDevice hands
 * the device to native, and updateFirmware and getFirmwareParam hand it back by disconnecting
 * native and reconnecting by application. Subclasses receive key reports in getHidBtnValue.
 */
package com.obdelix.cnxtusbcheadset;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.syna.FirmwareParam;
import com.syna.FirmwareUpdate;

import unnamed.LogUtils;

public abstract class CnxtUsbDeviceBase {
    private static final String TAG = CnxtUsbDeviceBase.class.getSimpleName();
    protected Context mContext;
    protected UsbDevice mUsbDevice;
    protected String mDeviceName = "Unknown";
    protected String mCurFwVersion = "";
    private HidInterruptReader mHidReader = null;
    protected UsbEndpoint mHidEndpoint = null;
    /**
     * Static, so every instance shares one connection and one claimed interface, and
     * releaseUsbDevice on any instance closes them for all.
     */
    protected static UsbDeviceConnection mConnection = null;
    protected static UsbInterface mHidInterface = null;
    private FirmwareUpdate mUpdateFirmware = null;
    /**
     * True while the FirmwareUpdate library holds the device; it gates resetDevice and the native
     * disconnects.
     */
    private boolean mHasConnectedByNative = false;
    /**
     * Set when an interface with id 4 is seen; disconnects and releases then leave the interrupt
     * reader and endpoint in place.
     */
    private boolean mIsDualInterface = false;

    public static String getTag() {
        return TAG;
    }

    public CnxtUsbDeviceBase(Context context, UsbDevice usbDevice) {
        mContext = context;
        mUsbDevice = usbDevice;

    }

    abstract public void getHidBtnValue(byte[] msg);


    /**
     * Hooks for CafCmdHelper's claim and release cycle: a claim reconnects only when no interface
     * is held, and a release drops the app's interface.
     */
    CafCmdHelper.onInterfaceStateListener mInterfaceStateListener = new CafCmdHelper.onInterfaceStateListener() {
        @Override
        public void ClaimInterface() {
            if (mConnection != null) {
                if (mHidInterface == null) {
                    String tag = CnxtUsbDeviceBase.getTag();
                    Log.d(tag, "ClaimInterface: mHidInterface is null, connect");
                    reConnectUsbDeviceByApplication();
                }
            } else {
                String tag = CnxtUsbDeviceBase.getTag();
                Log.e(tag, "ClaimInterface: UsbConnection is null");
            }
        }

        @Override
        public void ReleaseInterface() {
            if (mConnection != null) {
                String tag = CnxtUsbDeviceBase.getTag();
                Log.d(tag, "ReleaseInterface: disConnectUsbDeviceByApplication");
                disConnectUsbDeviceByApplication();
            } else {
                String tag = CnxtUsbDeviceBase.getTag();
                Log.e(tag, "ReleaseInterface: UsbConnection is null");
            }
        }
    };


    /**
     * Releases the app's interface unless native already holds the device, then gives
     * connectSynaDevice the connection's file descriptor. A new FirmwareUpdate is assigned on
     * every call, even when the connect fails, so later uses of mUpdateFirmware find an object.
     * Needs an open mConnection.
     */
    private boolean checkIsCnxtUsbDevice() {
        String tag = TAG;
        Log.d(tag, "checkIsCnxtUsbDevice: ");
        if (!mHasConnectedByNative) {
            Log.d(tag, "checkIsCnxtUsbDevice: disConnectUsbDeviceByApplication");
            if (mHidInterface != null) {
                disConnectUsbDeviceByApplication();
            }
            Log.d(tag, "checkIsCnxtUsbDevice: disConnectUsbDeviceByApplication finished");
        }

        mUpdateFirmware = new FirmwareUpdate();

        if (mUpdateFirmware.connectSynaDevice(mConnection.getFileDescriptor())) {
            Log.d(tag, "checkIsCnxtUsbDevice: mHasConnectedByNative is true");
            mHasConnectedByNative = true;
            return true;
        }
        return false;

    }


    /**
     * Needs mConnection from prepareUsbDevice. Returns true whether or not a matching interface
     * was found or claimed; mHidInterface is set only after a successful claim.
     */
    public boolean connectUsbDeviceByApplication() {
        UsbInterface usbInterface;
        UsbInterface rightUsbInterface = null;

        for (int i = 0; i < mUsbDevice.getInterfaceCount(); i++) {
            usbInterface = mUsbDevice.getInterface(i);

            // Only interfaces with class 3, subclass 0 and protocol 0 are considered; of these, id
            // 3 is claimed and id 4 only marks a dual-interface device.
            if (usbInterface.getInterfaceClass() == 3 && usbInterface.getInterfaceSubclass() == 0 && usbInterface.getInterfaceProtocol() == 0) {

                if (usbInterface.getId() == 3) {
                    rightUsbInterface = usbInterface;
                    if (usbInterface.getEndpointCount() != 0) {
                        mHidEndpoint = usbInterface.getEndpoint(0);
                    }
                }

                if (usbInterface.getId() == 4) {
                    Log.d(TAG, "connectUsbDeviceByApplication: is dual interface");
                    mIsDualInterface = true;
                }
            }
        }
        if (rightUsbInterface != null) {
            if (mConnection.claimInterface(rightUsbInterface, true)) {
                Log.d(TAG, "connectUsbDeviceByApplication: claim Interface");
                mHidInterface = rightUsbInterface;
                // The headset's keys come as interrupt reports while the app holds the interface.
                if (mHidEndpoint != null) {
                    // The reader is created once and reused, so repeated reconnects restart it
                    // instead of adding the listener again.
                    if (mHidReader == null) {
                        mHidReader = new HidInterruptReader(mConnection, mHidEndpoint);
                        mHidReader.addMsgListener(hidMsgListener);
                    }
                    mHidReader.startHidReport();
                }
            }
        }

        return true;
    }

    HidInterruptReader.hidReaderMsgListener hidMsgListener = new HidInterruptReader.hidReaderMsgListener() {
        @Override
        public void onMsg(byte[] returnData) {
            Log.d(TAG, "byte0: " + returnData[0] + " byte1: " + returnData[1]);
            getHidBtnValue(returnData);
        }
    };

    /**
     * Returns 0 when nothing was held or the release succeeded, and -1003 when releaseInterface
     * failed; mHidInterface is cleared either way, so the next claim reconnects.
     */
    public int disConnectUsbDeviceByApplication() {
        boolean rightInterfaceReleased = true;
        if (mHidInterface != null) {
            rightInterfaceReleased = mConnection.releaseInterface(mHidInterface);
        }

        // On a dual-interface device the reader keeps running across the release.
        if (!mIsDualInterface) {
            if (mHidReader != null) {
                mHidReader.stopHidReport();
                mHidEndpoint = null;
            }
        }


        mHidInterface = null;

        if (rightInterfaceReleased) {
            return 0;
        } else {
            return -1003;
        }
    }


    /**
     * Creates the FirmwareUpdate lazily, so progress can be polled before any update has started.
     */
    public int getUpdateFwProgress() {
        if (mUpdateFirmware == null) {
            mUpdateFirmware = new FirmwareUpdate();
        }
        return mUpdateFirmware.getUpdateFirmwareProgress();
    }

    public void resetDevice() {
        if (mUpdateFirmware != null && mHasConnectedByNative) {
            Log.d(TAG, "resetDevice: ");
            mUpdateFirmware.deviceReset();
        }
    }


    /**
     * Update the device firmware from the given firmware file.
     */
    public GenericReturnValue updateFirmware(final String firmwareUrl) {
        Log.d(TAG, "updateFirmware: CnxtUsbDeviceBase firmwareUrl = " + firmwareUrl);

        GenericReturnValue genericReturnValue = new GenericReturnValue();
        // If native cannot take the device, resValue is -1001 and the app reclaims the interface
        // that checkIsCnxtUsbDevice just released.
        if (!checkIsCnxtUsbDevice()) {
            genericReturnValue.resValue = -1001;
            reConnectUsbDeviceByApplication();
            return genericReturnValue;
        }
        // The download's return value is passed back unchanged in resValue.
        final int i = mUpdateFirmware.downloadFirmware(firmwareUrl, 1);

        LogUtils.logIntValue(i, "updateFirmware result is : ", TAG);
        genericReturnValue.resValue = i;

        // After a successful native connect this reset, disconnect and reconnect returns the
        // device to the app so key reports resume.
        if (mHasConnectedByNative) {
            //if connect by native, do the device reset;
            Log.d(TAG, "updateFirmware: do the device reset!");
            mUpdateFirmware.deviceReset();
            mUpdateFirmware.disconnectSynaDevice();
            mHasConnectedByNative = false;
            reConnectUsbDeviceByApplication();
        }


        return genericReturnValue;
    }

    /**
     * Maps the boolean of connectUsbDeviceByApplication to 0 or -1003.
     */
    public int reConnectUsbDeviceByApplication() {
        if (connectUsbDeviceByApplication()) {
            return 0;
        } else {
            Log.e(TAG, "reConnectUsbDeviceByApplication: connect Usb Device error");
            return -1003;
        }
    }

    /**
     * Get the firmware param(like vid pid ...) and return firmware params.
     */
    public void getFirmwareParam(FirmwareParam param) {

        // Fills the caller's param in place from the native device info; nothing is written when
        // the native connect or claim fails.
        if (checkIsCnxtUsbDevice()) {
            if (!mUpdateFirmware.claimSynaDeviceInterface()) {
                Log.e(TAG, "getFirmwareParam: claim Hid interface failed");
                mUpdateFirmware.disconnectSynaDevice();
                mHasConnectedByNative = false;
                reConnectUsbDeviceByApplication();
                return;
            }
            FirmwareParam synaDeviceInfo = mUpdateFirmware.getSynaDeviceInfo();
            Log.d(TAG, "getFirmwareParam: " + param.getManufacture() + " # " + param.getProduct());
            param.setManufacture(synaDeviceInfo.getManufacture());
            param.setProduct(synaDeviceInfo.getProduct());
            param.setSerial(synaDeviceInfo.getSerial());
            param.setFirmware_version(synaDeviceInfo.getFirmware_version());
            param.setUsb_product_id(synaDeviceInfo.getUsb_product_id());
            param.setUsb_vendor_id(synaDeviceInfo.getUsb_vendor_id());
            param.setDevice(synaDeviceInfo.getDevice());
        }

        // Hands the device back to the app after the copy above; skipped when native never
        // connected.
        if (mHasConnectedByNative) {
            mUpdateFirmware.disconnectSynaDevice();
            mHasConnectedByNative = false;
            Log.d(TAG, "getFirmwareParam: start to reconnect");
            reConnectUsbDeviceByApplication();
            Log.d(TAG, "getFirmwareParam: finish to reconnect");
        }

        // Reached on every path except the failed-claim return; mUpdateFirmware is non-null
        // because checkIsCnxtUsbDevice always assigns it.
        mUpdateFirmware.releaseSynaDeviceHidInterface();


    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    /**
     * The reader is stopped, native is disconnected and the interface released before the
     * connection is closed, because those steps use the open connection. Afterwards mUsbDevice and
     * mContext are null, so this instance cannot call prepareUsbDevice or reconnect again.
     */
    public void releaseUsbDevice() {

        if (!mIsDualInterface) {
            if (mHidReader != null) {
                mHidReader.release();
                mHidReader = null;
            }
        }

        if (mConnection != null) {
            if (mHasConnectedByNative) {
                mUpdateFirmware.disconnectSynaDevice();
            }
            if (mHidInterface != null) {
                mConnection.releaseInterface(mHidInterface);
            }
            mConnection.close();
            mConnection = null;
        }
        if (!mIsDualInterface) {
            mHidEndpoint = null;
        }
        // Clearing the shared listeners and stopping the timer keeps a pending release task from
        // firing after the connection is gone.
        if (CafCmdHelper.mInterfaceStateListeners != null) {
            CafCmdHelper.mInterfaceStateListeners.clear();
        }
        CafCmdHelper.stopTimer();
        mHidInterface = null;
        mIsDualInterface = false;
        mUsbDevice = null;
        mContext = null;
    }

    public UsbDevice getUsbDevice() {
        return mUsbDevice;
    }

    public UsbDeviceConnection getUsbDeviceConnection() {
        return mConnection;
    }

    /**
     * Opens the connection only once, and later calls return true without reopening. Returns
     * false, leaving mConnection null, when UsbManager is missing, permission was not granted or
     * openDevice fails.
     */
    public boolean prepareUsbDevice() {

        if (mConnection == null) {
            String tag = TAG;
            Log.d(tag, "prepareUsbDevice");
            UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
            if (usbManager == null) {
                Log.e(tag, "prepareUsbDevice UsbManager is not OK");
                return false;
            }

            boolean permission = usbManager.hasPermission(mUsbDevice);
            if (!permission) {
                Log.e(tag, "prepareUsbDevice: UsbDevice has not permission");
                return false;
            }
            //Open the device to create an UsbDeviceConnection
            mConnection = usbManager.openDevice(mUsbDevice);
            if (mConnection == null) {
                Log.e(tag, "prepareUsbDevice UsbDeviceConnection is not OK");
                return false;
            }
        }
        return true;
    }


    public abstract void getFwVersion();

    public abstract int getDeviceChipCode();
}
