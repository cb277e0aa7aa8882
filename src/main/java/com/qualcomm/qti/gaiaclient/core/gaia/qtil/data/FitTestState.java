/*
 * Maps fit test command codes, 0 for STOP and 1 for START, to constants and back.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

/**
 * Class that set fit states
 */
public enum FitTestState {
    STOP(0),
    START(1);

    private static final FitTestState[] VALUES = values();
    private final int value;

    FitTestState(int value) {
        this.value = value;
    }

    /**
     * Unknown codes return null instead of throwing.
     */
    public static FitTestState valueOf(int value) {
        for (FitTestState state : VALUES) {
            if (state.getValue() == value) {
                return state;
            }
        }

        return null;
    }

    public int getValue() {
        return value;
    }

}
