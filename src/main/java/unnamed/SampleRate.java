package unnamed;

/**
 * The sampling rates PEQ coefficients are computed for; value is the rate code sent ahead of each
 * rate's coefficients: the rate in units of 100 Hz.
 */
public enum SampleRate {
    R441((short) 441),
    R48((short) 480),
    R882((short) 882),
    R96((short) 960);

    public final short value;

    SampleRate(short value) {
        this.value = value;
    }
}
