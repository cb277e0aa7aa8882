package unnamed;

/** Kotlin's "from until to step 2", as DeviceInfoHandler walks hex digits in pairs. */
public final class Progressions {
    private Progressions() {
    }

    public static kotlin.ranges.IntRange rangeUntil(int from, int to) {
        return kotlin.ranges.RangesKt.until(from, to);
    }

    /** The range taken two at a time; last is the last value reached, e.g. 0 until 12 gives 0..10. */
    public static IntProgression progressionOf(kotlin.ranges.IntRange range) {
        kotlin.ranges.IntProgression stepped = kotlin.ranges.RangesKt.step(range, 2);
        return new IntProgression(stepped.getFirst(), stepped.getLast(), stepped.getStep());
    }
}
