// Stands in for the GAIA client SDK's upgrade failures (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

/** Why an upgrade did not complete. */
public enum UpgradeFail {
    NOT_SUPPORTED,
    FILE_ERROR,
    DEVICE_ERROR,
    NOT_CONNECTED,
    ABORTED
}
