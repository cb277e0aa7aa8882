package unnamed;

public abstract class SentinelValues {

    public static final Sentinel NONE = new Sentinel("NONE", 1);
    public static final Sentinel PENDING = new Sentinel("PENDING", 1);

    /**
     * Wrap an arbitrary value, normalising null to {@link NullSentinels#NULL}.
     */
    public static final WrappedValue wrap(Object value) {
        return new WrappedValue(value == null ? NullSentinels.NULL : value);
    }
}
