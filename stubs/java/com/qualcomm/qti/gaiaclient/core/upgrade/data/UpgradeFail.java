// Stands in for the GAIA client SDK's upgrade failures (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

/** Why an upgrade did not complete. */
public enum UpgradeFail {
    /** The device has no upgrade feature, or another upgrade runs. */
    NOT_SUPPORTED,
    /** The file could not be read, or is empty. */
    FILE_ERROR,
    /** The device refused a step. */
    DEVICE_ERROR,
    /** The device did not answer, or the link went. */
    NOT_CONNECTED,
    /** The user stopped it. */
    ABORTED
}
