/*
 * Iterator over an index range. Its start and end times come from a TimeSource, looked up at the
 * current index after a bounds check.
 */
package unnamed;

public final class DelegatedTimeSpan extends TimeSpanIterator {
    public final TimeSource source;

    public DelegatedTimeSpan(TimeSource timeSource, long fromIndex, long toIndex) {
        super(fromIndex, toIndex);
        this.source = timeSource;
    }

    @Override
    public final long getEndNanos() {
        checkInBounds();
        return this.source.getEndNanos(this.currentIndex);
    }

    @Override
    public final long getStartNanos() {
        checkInBounds();
        return this.source.getStartNanos(this.currentIndex);
    }
}
