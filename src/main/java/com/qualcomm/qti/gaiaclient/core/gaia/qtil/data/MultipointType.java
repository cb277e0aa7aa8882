/*
 * Represents single or multipoint support as code 0 or 1, obtainable from either an int code or a
 * boolean flag.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

/**
 * Enum representing the multipoint a device support.
 */
@SuppressWarnings("unused")
public enum MultipointType {

    SINGLE_POINT(0),
    MULTI_POINT(1);

    private static final MultipointType[] VALUES = MultipointType.values();
    private final int value;

    MultipointType(int value) {
        this.value = value;
    }

    /**
     * Returns null for any code other than 0 and 1.
     */
    public static MultipointType valueOf(int value) {
        for (MultipointType type : VALUES) {
            if (type.getValue() == value) {
                return type;
            }
        }

        return null;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unlike the int lookup this overload never returns null: true gives MULTI_POINT and false
     * gives SINGLE_POINT.
     */
    public static MultipointType valueOf(boolean multipoint) {
        return multipoint ? MULTI_POINT : SINGLE_POINT;
    }

}
