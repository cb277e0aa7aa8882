/*
 * Maps the filter-type byte used in PEQ points to named values, with UNKNOWN for ids that have no
 * match.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source.eq;

public enum BlePeqFilter {
    PEAKING(0),
    LOW_SHELF(1),
    HIGH_SHELF(2),
    LOW_PASS(3),
    HIGH_PASS(4),
    BAND_PASS(5),
    NOTCH(6),
    ALL_PASS(7),
    UNKNOWN(255);

    public static final class Companion {
        private Companion() {}

        /**
         * A linear scan over values() that returns UNKNOWN when nothing matches. For example, 9
         * gives UNKNOWN, and 255 also gives UNKNOWN because that is its own id.
         */
        public BlePeqFilter fromId(int id) {
            for (BlePeqFilter value : BlePeqFilter.values()) {
                if (value.getId() == id) return value;
            }
            return BlePeqFilter.UNKNOWN;
        }
    }

    public static final Companion Companion = new Companion();

    private final int id;

    BlePeqFilter(int id) {
        this.id = id;
    }

    public final int getId() {
        return id;
    }
}
