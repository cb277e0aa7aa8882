/*
 * Maps fit test result codes 1 to 3 to constants and back; no constant uses 0.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

/**
 * Class that set the fit states
 */
public enum FitResult {
    GOOD_FIT(1),
    BAD_FIT(2),
    FAIL(3);

    private static final FitResult[] VALUES = values();
    private final int value;

    FitResult(int value) {
        this.value = value;
    }

    /**
     * A code of 0 or anything above 3 returns null, so callers must check before use.
     */
    public static FitResult valueOf(int value) {
        for (FitResult status : VALUES) {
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
