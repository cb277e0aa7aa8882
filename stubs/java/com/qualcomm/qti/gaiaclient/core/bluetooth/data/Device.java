// Stands in for the GAIA client SDK's linked device (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.bluetooth.data;

/** The device at the other end of the GAIA link, as the transport reports it. */
public final class Device {
    private final String bluetoothAddress;
    private final BluetoothType bluetoothType;

    public Device(String bluetoothAddress, BluetoothType bluetoothType) {
        this.bluetoothAddress = bluetoothAddress;
        this.bluetoothType = bluetoothType;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public BluetoothType getBluetoothType() {
        return bluetoothType;
    }

    @Override
    public String toString() {
        return "Device(" + bluetoothAddress + ", " + bluetoothType + ")";
    }
}
