// Stands in for the GAIA client SDK's discovery failure reasons (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.repository.connection;

/** Why devices could not be listed. */
public enum DevicesReason {
    BLUETOOTH_UNAVAILABLE,
    PERMISSION_DENIED
}
