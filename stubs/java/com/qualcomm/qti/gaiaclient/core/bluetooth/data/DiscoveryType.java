// Stands in for the GAIA client SDK's discovery kinds (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.bluetooth.data;

/** Bonded devices, devices connected through an audio profile, or devices found by a scan. */
public enum DiscoveryType {
    PAIRED,
    CONNECTED,
    DISCOVERED
}
