/*
 * Maps earbud side codes, 0 for LEFT and 1 for RIGHT, to constants and back.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

@SuppressWarnings("unused")
public enum EarbudPosition {

    LEFT(0),
    RIGHT(1);

    /**
     * values() returns a fresh copy on every call, so the array is cached once for the lookups.
     */
    private static final EarbudPosition[] VALUES = EarbudPosition.values();
    private final int value;

    EarbudPosition(int value) {
        this.value = value;
    }

    /**
     * Any other code, such as 2, returns null.
     */
    public static EarbudPosition valueOf(int value) {
        for (EarbudPosition position : VALUES) {
            if (position.getValue() == value) {
                return position;
            }
        }

        return null;
    }

    public int getValue() {
        return value;
    }

}
