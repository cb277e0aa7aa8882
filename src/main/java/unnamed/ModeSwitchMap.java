/*
 * Builds a lookup from each SwitchMode ordinal to a case number 1 to 3 for switching on the enum;
 * ordinals not listed stay 0.
 */
package unnamed;

/**
 * Maps {@link SwitchMode} ordinals to switch case labels.
 */
public abstract class ModeSwitchMap {
    public static final int[] $SwitchMap$unnamed$SwitchMode = new int[SwitchMode.values().length];

    static {
        // Each entry has its own try, so a constant missing at run time leaves only its slot at 0.
        try {
            $SwitchMap$unnamed$SwitchMode[SwitchMode.AUTO.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$SwitchMode[SwitchMode.OFF.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$SwitchMode[SwitchMode.ON.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
