// Stands in for the GAIA client SDK's upgrade states (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

/**
 * Where an upgrade is: the device is told the image's size (INITIALISATION), the image is sent
 * (UPLOAD), the device has checked it and waits for the user (VALIDATION), the device runs it
 * (COMPLETE); or it is being stopped (ABORTING) and was stopped (ABORTED).
 */
public enum UpgradeState {
    INITIALISATION,
    UPLOAD,
    VALIDATION,
    COMPLETE,
    ABORTING,
    ABORTED
}
