package unnamed;

/** Boxes small numbers once, as Kotlin's runtime does. */
public final class Numbers {
    private Numbers() {
    }

    public static Integer register(int value) {
        return Integer.valueOf(value);
    }

    public static long clamp(long value, long min, long max) {
        return kotlin.ranges.RangesKt.coerceIn(value, min, max);
    }

    public static String toKey(int value) {
        return Integer.toString(value, Character.MAX_RADIX);
    }
}
