/*
 * Maps touch action codes 0 to 5 to constants and back, with 0 mapped to UNDIFINED.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

@SuppressWarnings("unused")
public enum EarbudActions {

    UNDIFINED(0),
    SINGLECLICK(1),
    DOUBLECLICK(2),
    TRIPLECLICK(3),
    LONGPRESSONE(4),
    LONGPRESSTHREE(5);

    private static final EarbudActions[] VALUES = EarbudActions.values();
    private final int value;

    EarbudActions(int value) {
        this.value = value;
    }

    /**
     * Returns null for any code outside 0 to 5; code 0 yields UNDIFINED, not null.
     */
    public static EarbudActions valueOf(int value) {
        for (EarbudActions action : VALUES) {
            if (action.getValue() == value) {
                return action;
            }
        }

        return null;
    }

    public int getValue() {
        return value;
    }

}
