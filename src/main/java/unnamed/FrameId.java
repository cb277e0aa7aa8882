/*
 * Wraps a long frame number with value-based equality and hashing and a "Frame-<n>" text form.
 */
package unnamed;

public final class FrameId {

    public final long value;

    public FrameId(final long value) {
        this.value = value;
    }

    /**
     * Static, so a raw long can be formatted without creating a FrameId; 7 becomes "Frame-7".
     */
    public static String format(final long value) {
        return "Frame-" + value;
    }

    @Override
    public final boolean equals(final Object o) {
        // Only another FrameId with the same number is equal; null and other types, a raw Long
        // included, give false.
        if (o instanceof FrameId) {
            long other = ((FrameId) o).value;
            if (this.value == other) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.value);
    }

    @Override
    public final String toString() {
        return format(this.value);
    }
}
