/*
 * Three priority levels, each carrying an int from 0 to 2. getEntries lists the constants in
 * declaration order.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt;

import unnamed.EnumEntries;

public enum Priority {
    BALANCED(0),
    HIGH(1),
    LOW_POWER(2);

    private static final EnumEntries $ENTRIES = EnumEntries.of(values());

    private final int value;

    Priority(final int value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final int getValue() {
        return value;
    }
}
