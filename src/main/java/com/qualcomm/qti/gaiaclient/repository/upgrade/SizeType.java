/*
 * Names four upgrade size kinds and gives each a default value: EXPECTED defaults to NULL_VALUE,
 * which is -1, and the other three default to 12. entries caches a list built once from values().
 */
package com.qualcomm.qti.gaiaclient.repository.upgrade;

import unnamed.CompactList;
import unnamed.EntriesFactory;

public enum SizeType {
    EXPECTED,
    SET,
    MAX,
    DEFAULT;

    public static final int NULL_VALUE = -1;

    public static final Companion Companion = new Companion();

    /** Returns NULL_VALUE for EXPECTED and 12 for every other type. */
    public final int getDefault() {
        if (this == EXPECTED) {
            return NULL_VALUE;
        }
        return 12;
    }

    private static final CompactList entries = EntriesFactory.create(values());

    public static CompactList getEntries() {
        return entries;
    }

    public static final class Companion {
        private Companion() {}
    }
}
