package unnamed;

/**
 * PEQ filter types of the SPV dongle, by the value sent in a band and passed to
 * IIRFilterCalculatorNative (utils-lib designs the biquad from it).
 */
public enum IirFilterType {
    LOW_SHELF(0),
    PEAK(1),
    HIGH_SHELF(2),
    LOW_PASS(3),
    HIGH_PASS(4);

    private final int value;

    IirFilterType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** An unknown value is a peak filter, as utils-lib designs it. */
    public static IirFilterType fromValue(int value) {
        for (IirFilterType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return PEAK;
    }
}
