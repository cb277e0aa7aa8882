// Stands in for the GAIA client SDK's EQ preset (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

/** An EQ set of the device, by its number; a missing number is taken as set 0. */
public class PreSet {
    private final int value;

    public PreSet(Integer value) {
        this.value = value != null ? value : 0;
    }

    public int getValue() {
        return value;
    }
}
