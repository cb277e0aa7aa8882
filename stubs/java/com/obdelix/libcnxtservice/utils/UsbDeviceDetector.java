/*
 * Stands in for the vendor USB SDK's plug detector: tells its listeners of each USB device the
 * system reports attached or detached, and a newly added listener of the devices already attached.
 */
package com.obdelix.libcnxtservice.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UsbDeviceDetector {
    public interface onUsbDeviceStateChanged {
        void plugStateChange(UsbDevice usbDevice, boolean isAttached);
    }

    private final Context mContext;
    private final List<onUsbDeviceStateChanged> mListeners = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice.class);
            if (device == null) {
                return;
            }
            boolean attached = UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction());
            for (onUsbDeviceStateChanged listener : mListeners) {
                listener.plugStateChange(device, attached);
            }
        }
    };

    public UsbDeviceDetector(Context context) {
        mContext = context;
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    public void addOnUsbDeviceStateChanged(onUsbDeviceStateChanged listener) {
        mListeners.add(listener);
        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            listener.plugStateChange(device, true);
        }
    }

    public void release() {
        mListeners.clear();
        mContext.unregisterReceiver(mReceiver);
    }
}
