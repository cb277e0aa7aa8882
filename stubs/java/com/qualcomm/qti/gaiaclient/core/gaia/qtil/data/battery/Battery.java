// Stands in for the GAIA client SDK's battery kinds (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.battery;

/** The batteries a device may have: one for a single device, or each earbud and the case. */
public enum Battery {
    SINGLE_DEVICE,
    LEFT_DEVICE,
    RIGHT_DEVICE,
    CHARGER_CASE
}
