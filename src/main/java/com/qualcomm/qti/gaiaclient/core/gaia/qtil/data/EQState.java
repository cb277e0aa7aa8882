/*
 * Maps the numeric EQ codes 0 and 1 to enum constants and back through getValue.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

/**
 * Class that keep information about EQ
 */
public enum EQState {
    NOT_PRESENT(0),
    PRESENT(1);

    private static final EQState[] VALUES = values();
    private final int value;

    EQState(int value) {
        this.value = value;
    }

    /**
     * Scans the cached constants in order; any code other than 0 or 1 returns null, so callers
     * must check the result.
     */
    public static EQState valueOf(int value) {
        for (EQState status : VALUES) {
            if (status.getValue() == value) {
                return status;
            }
        }

        return null;
    }

    public int getValue() {
        return value;
    }

}
