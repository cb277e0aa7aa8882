// Stands in for the GAIA client SDK's found device (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.discovery;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothType;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.DiscoveredDevice;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.DiscoveryType;

/** A listed device with the kind of discovery that found it. */
public class FoundDevice extends DiscoveredDevice {
    private final DiscoveryType discoveryType;

    public FoundDevice(String name, String bluetoothAddress, DiscoveryType discoveryType, BluetoothType bluetoothType) {
        super(name, bluetoothAddress, bluetoothType);
        this.discoveryType = discoveryType;
    }

    public DiscoveryType getDiscoveryType() {
        return discoveryType;
    }
}
