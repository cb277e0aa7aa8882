// Stands in for the GAIA client SDK's discovered device (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.bluetooth.data;

/** A device as a discovery lists it. */
public class DiscoveredDevice {
    private final String name;
    private final String bluetoothAddress;
    private final BluetoothType bluetoothType;

    public DiscoveredDevice(String name, String bluetoothAddress, BluetoothType bluetoothType) {
        this.name = name;
        this.bluetoothAddress = bluetoothAddress;
        this.bluetoothType = bluetoothType;
    }

    public String getName() {
        return name;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public BluetoothType getBluetoothType() {
        return bluetoothType;
    }
}
