/*
 * Holds one process-wide chip type string, normalized on set, that isAiroha compares against
 * "airoha".
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt;

import java.util.Locale;

import unnamed.EqualityUtils;
import unnamed.Strings;

public final class LeGattChipConfig {

    public static final LeGattChipConfig INSTANCE = new LeGattChipConfig();

    /**
     * volatile makes a write visible to other threads. The value stays null until setChipType
     * runs, so isAiroha is false before then.
     */
    private static volatile String chipType;

    private LeGattChipConfig() {}

    public final boolean isAiroha() {
        return EqualityUtils.areEqual(chipType, "airoha");
    }

    public final void setChipType(final String type) {
        String lowered;
        if(type != null) {
            String trimmed = Strings.trim(type).toString();
            lowered = trimmed.toLowerCase(Locale.US);
        }
        else lowered = null;
        // Null input is stored as "". Input " Airoha " is trimmed and lower-cased to "airoha".
        chipType = lowered == null ? "" : lowered;
    }
}
