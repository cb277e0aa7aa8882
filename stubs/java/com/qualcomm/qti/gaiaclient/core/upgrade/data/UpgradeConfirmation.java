// Stands in for the GAIA client SDK's upgrade confirmations (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

/** What the device asks the user to confirm during an upgrade. */
public enum UpgradeConfirmation {
    /** The whole image is on the device and checked: apply it? */
    TRANSFER_COMPLETE
}
