// Stands in for the GAIA client SDK's link states (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.bluetooth.data;

/**
 * The state of the GAIA link. CONNECTED means the link is up and the device's features have been
 * listed, so the feature plugins are ready.
 */
public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
}
