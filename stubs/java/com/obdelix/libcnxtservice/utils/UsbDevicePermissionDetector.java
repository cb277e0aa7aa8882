/*
 * Stands in for the vendor USB SDK's permission helper: asks the system for access to a USB
 * device and tells its listeners the user's answer.
 */
package com.obdelix.libcnxtservice.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UsbDevicePermissionDetector {
    public static final String ACTION_USB_PERMISSION = "com.obdelix.libcnxtservice.USB_PERMISSION";

    public interface onPermissionStateChanged {
        void permissionStateChange(UsbDevice device, boolean isAllowed);
    }

    private final Context mContext;
    private final List<onPermissionStateChanged> mListeners = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice.class);
            boolean allowed = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
            for (onPermissionStateChanged listener : mListeners) {
                listener.permissionStateChange(device, allowed);
            }
        }
    };

    public UsbDevicePermissionDetector(Context context) {
        mContext = context;
        mContext.registerReceiver(mReceiver, new IntentFilter(ACTION_USB_PERMISSION), Context.RECEIVER_NOT_EXPORTED);
    }

    public void addOnPermissionStateChanged(onPermissionStateChanged listener) {
        mListeners.add(listener);
    }

    /** The system shows its dialog; the answer comes back as this detector's broadcast. */
    public void requestUsbDevicePermission(UsbDevice device) {
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_MUTABLE);
        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        usbManager.requestPermission(device, pendingIntent);
    }

    public void release() {
        mListeners.clear();
        mContext.unregisterReceiver(mReceiver);
    }
}
