/*
 * Keys for statistics categories, the statistics in each category and their values. It also
 * exposes one EnumEntries list, built once from values() and shared by all callers.
 */
package com.qualcomm.qti.gaiaclient.core.data;

import unnamed.EnumEntries;

public enum StatisticsInfo {
    CATEGORIES, ALL_STATISTICS_IN_CATEGORY, STATISTIC_VALUES;

    private static final EnumEntries entries = EnumEntries.of(values());

    public static EnumEntries getEntries() {
        return entries;
    }
}
