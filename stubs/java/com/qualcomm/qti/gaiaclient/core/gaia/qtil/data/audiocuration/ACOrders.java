// Stands in for the GAIA client SDK's audio-curation mode orders (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.audiocuration;

/** The order in which a toggle walks through ANC on, off and transparency (TP). */
public enum ACOrders {
    ON_OFF_TP(0),
    ON_TP_OFF(1),
    OFF_ON_TP(2),
    OFF_TP_ON(3),
    TP_ON_OFF(4),
    TP_OFF_ON(5);

    private final int value;

    ACOrders(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
