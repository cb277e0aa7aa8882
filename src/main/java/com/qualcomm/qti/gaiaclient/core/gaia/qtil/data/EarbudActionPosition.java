/*
 * Maps earbud action position codes to constants and back; LR's 48 equals L's 16 OR R's 32
 * (0x10|0x20).
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

@SuppressWarnings("unused")
public enum EarbudActionPosition {

    L(16),
    R(32),
    LR(48);

    private static final EarbudActionPosition[] VALUES = EarbudActionPosition.values();
    private final int value;

    EarbudActionPosition(int value) {
        this.value = value;
    }

    /**
     * Only exact codes match, so a value with other bits set, such as 0x11, returns null.
     */
    public static EarbudActionPosition valueOf(int value) {
        for (EarbudActionPosition position : VALUES) {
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
