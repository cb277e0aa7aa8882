package com.cylevia.moondrop.moondrop_app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ACL and adapter broadcasts reach Dart on bluetoothConnectChannel. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothReceiverTest {

    @Test
    public void connectionAndAdapterEventsReachDart() {
        Application context = RuntimeEnvironment.getApplication();
        DartEnd dart = new DartEnd();
        // as MainActivity registers it
        new BluetoothReceiver(new MethodChannel(dart.messenger, "bluetoothConnectChannel")).registerReceiver(context);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:20");
        shadowOf(device).setName("Earbuds");

        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        DartEnd.waitFor(() -> dart.calls().size() == 4);

        assertEquals(List.of("bluetoothConnectChannel onDeviceConnected {address=AA:BB:CC:DD:EE:20, deviceName=Earbuds}",
                "bluetoothConnectChannel onDeviceDisconnected {address=AA:BB:CC:DD:EE:20, deviceName=Earbuds}",
                "bluetoothConnectChannel onBluetoothStateChanged {enabled=false}",
                "bluetoothConnectChannel onBluetoothStateChanged {enabled=true}"), dart.calls());
    }
}
