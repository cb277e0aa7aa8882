/*
 * Lists the ANC values the client handles and says which of them can be read directly.
 */
package com.qualcomm.qti.gaiaclient.core.data;

public enum ANCInfo {
    ANC_STATE, ADAPTIVE_STATE, ANC_MODE, ANC_MODE_COUNT, ADAPTED_GAIN, LEAKTHROUGH_GAIN,;

    /**
     * This is true for ANC_STATE, LEAKTHROUGH_GAIN, ANC_MODE and ANC_MODE_COUNT, and false for
     * ADAPTIVE_STATE and ADAPTED_GAIN.
     */
    public boolean hasGetter() {
        return ordinal() == ANC_STATE.ordinal()
                || ordinal() == LEAKTHROUGH_GAIN.ordinal()
                || ordinal() == ANC_MODE.ordinal()
                || ordinal() == ANC_MODE_COUNT.ordinal();
    }
}
