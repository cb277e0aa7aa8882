// Stands in for the GAIA client SDK's audio-curation actions (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.audiocuration;

/** What an ANC toggle does; DISABLED (0xFF) leaves it out. */
public enum ACActions {
    DISABLED(0xFF);

    private final int value;

    ACActions(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
