// Stands in for the GAIA client SDK's link failure statuses (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.bluetooth.data;

/** Why a link could not be made or was lost. */
public enum BluetoothStatus {
    CONNECTION_FAILED,
    CONNECTION_LOST,
    DEVICE_NOT_FOUND,
    NO_BLUETOOTH,
    TIME_OUT
}
