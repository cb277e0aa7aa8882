// Stands in for the GAIA client SDK's transport types (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.bluetooth.data;

/** Classic Bluetooth (RFCOMM) or Bluetooth Low Energy (GATT). */
public enum BluetoothType {
    CLASSIC,
    LOW_ENERGY
}
