/*
 * Forwards Bluetooth broadcasts to Flutter over a MethodChannel. An ACL connect becomes
 * onDeviceConnected, and an ACL disconnect or disconnect request becomes onDeviceDisconnected;
 * both carry the device name and address. Adapter ON and OFF become onBluetoothStateChanged with
 * an enabled flag. registerReceiver subscribes to these four actions on a context, and
 * unregisterReceiver must later be called on that same context.
 */
package com.cylevia.moondrop.moondrop_app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import unnamed.KeyValue;
import unnamed.LogUtils;
import unnamed.MapFactory;

public final class BluetoothReceiver extends BroadcastReceiver {

    private final MethodChannel flutterChannel;

    public BluetoothReceiver(MethodChannel flutterChannel) {
        this.flutterChannel = flutterChannel;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent gives a null action, which matches no branch, so nothing is sent.
        String action = intent != null ? intent.getAction() : null;

        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String deviceName = device.getName();
            String deviceAddress = device.getAddress();
            Log.d("BluetoothReceiver", "Connected to device: " + deviceName + ", " + deviceAddress);
            // The keys deviceName and address form the payload of the channel call. The disconnect
            // branch uses the same keys.
            HashMap<String, Object> deviceInfo = MapFactory.mapOf(
                    new KeyValue<>("deviceName", deviceName),
                    new KeyValue<>("address", deviceAddress)
            );

            // The receiver has no handler, so onReceive runs on the main thread, which is where
            // MethodChannel calls are made.
            flutterChannel.invokeMethod("onDeviceConnected", deviceInfo);
            return;
        }

        // Both actions map to the same call, so Flutter can get onDeviceDisconnected twice for one
        // device when both broadcasts arrive.
        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)
                || BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
            Log.d("BluetoothReceiver", "Disconnected to device");
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String deviceName = device.getName();
            String deviceAddress = device.getAddress();
            Log.d("BluetoothReceiver", "disConnected to device: " + deviceName + ", " + deviceAddress);
            HashMap<String, Object> deviceInfo = MapFactory.mapOf(
                    new KeyValue<>("deviceName", deviceName),
                    new KeyValue<>("address", deviceAddress)
            );
            flutterChannel.invokeMethod("onDeviceDisconnected", deviceInfo);
            return;
        }

        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing extra yields BluetoothAdapter.ERROR, which matches neither case below.
            int state = intent != null ? intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) : BluetoothAdapter.ERROR;
            LogUtils.logWithTag(state, "Bluetooth state changed: ", "BluetoothReceiver");
            // Transitional states such as turning on or off, and ERROR, are only logged and reach
            // Flutter as nothing.
            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    Log.d("BluetoothReceiver", "Bluetooth turned ON, notifying Flutter");
                    flutterChannel.invokeMethod("onBluetoothStateChanged",
                            MapFactory.mapOf(
                                    new KeyValue<Object, Object>("enabled", true)));
                    break;
                case BluetoothAdapter.STATE_OFF:
                    Log.d("BluetoothReceiver", "Bluetooth turned OFF, notifying Flutter");
                    flutterChannel.invokeMethod("onBluetoothStateChanged",
                            MapFactory.mapOf(
                                    new KeyValue<Object, Object>("enabled", false)));
                    break;
            }
        }
    }

    public final void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // With no handler given, onReceive runs on the main thread of this context's process.
        context.registerReceiver(this, filter);
    }

    public final void unregisterReceiver(Context context) {
        // This must follow registerReceiver on the same context; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        context.unregisterReceiver(this);
    }
}
