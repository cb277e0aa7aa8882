// Stands in for the GAIA client SDK's bonded-devices fetcher (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.bluetooth.discovery;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothType;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.DiscoveredDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Lists the adapter's bonded devices on a worker thread; null is handed on when they cannot be read. */
public final class PairedDevicesFetcher {
    private final Consumer<List<DiscoveredDevice>> onDevices;

    public PairedDevicesFetcher(Consumer<List<DiscoveredDevice>> onDevices) {
        this.onDevices = onDevices;
    }

    public void fetch(BluetoothAdapter adapter) {
        Thread thread = new Thread(() -> fetchBonded(this, adapter), "gaia-paired-devices");
        thread.setDaemon(true);
        thread.start();
    }

    /** The worker's work. */
    @SuppressLint("MissingPermission")
    public static void fetchBonded(PairedDevicesFetcher fetcher, BluetoothAdapter adapter) {
        List<DiscoveredDevice> devices = new ArrayList<>();
        try {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                BluetoothType type = device.getType() == BluetoothDevice.DEVICE_TYPE_LE
                        ? BluetoothType.LOW_ENERGY : BluetoothType.CLASSIC;
                devices.add(new DiscoveredDevice(device.getName(), device.getAddress(), type));
            }
        } catch (SecurityException e) {
            devices = null;
        }
        fetcher.onDevices.accept(devices);
    }
}
