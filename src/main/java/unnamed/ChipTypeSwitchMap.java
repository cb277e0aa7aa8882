/*
 * Maps each ChipType constant's ordinal to a case number from 1 to 8, giving a lookup table for
 * switching over that enum. Each slot is set in its own guarded block. A constant that is missing
 * from the loaded enum leaves its slot at 0, so a switch on it falls to the default branch.
 */
package unnamed;

import com.airoha.sdk.api.utils.ChipType;

public abstract class ChipTypeSwitchMap {
    /**
     * Has one slot per ordinal, so any constant not listed below maps to 0.
     */
    public static final int[] $SwitchMap$com$airoha$sdk$api$utils$ChipType = new int[ChipType.values().length];

    static {
        try {
            // NoSuchFieldError is swallowed per entry, so one missing constant skips only its own
            // slot.
            $SwitchMap$com$airoha$sdk$api$utils$ChipType[ChipType.AB1568_V3.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$airoha$sdk$api$utils$ChipType[ChipType.AB1565_DUAL_V3.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$airoha$sdk$api$utils$ChipType[ChipType.AB1568_DUAL_V3.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$airoha$sdk$api$utils$ChipType[ChipType.AB158x.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$airoha$sdk$api$utils$ChipType[ChipType.AB158x_DUAL.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$airoha$sdk$api$utils$ChipType[ChipType.AB157x.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$airoha$sdk$api$utils$ChipType[ChipType.AB157x_DUAL.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$airoha$sdk$api$utils$ChipType[ChipType.AB159x.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
