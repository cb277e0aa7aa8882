package unnamed;

/** The value that stands for null inside a WrappedValue. */
public final class NullSentinels {
    public static final Sentinel NULL = new Sentinel("NULL", 1);

    private NullSentinels() {
    }
}
