package com.qualcomm.qti.gaiaclient.core.data;

import unnamed.cd1;
import unnamed.w36;

public enum StatisticsInfo {
    CATEGORIES, ALL_STATISTICS_IN_CATEGORY, STATISTIC_VALUES;

    /**
     * Built once from values() during class initialization and shared by every getEntries call.
     */
    private static final cd1 entries = w36.a(values());

    public static cd1 getEntries() {
        return entries;
    }
}
