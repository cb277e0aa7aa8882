package unnamed;

/** A timeout of a clock (Clock2): its kind and length in milliseconds. */
public final class TimeoutConfig {
    public final int kind;
    public final long timeoutMs;

    public TimeoutConfig(int kind, long timeoutMs) {
        this.kind = kind;
        this.timeoutMs = timeoutMs;
    }
}
