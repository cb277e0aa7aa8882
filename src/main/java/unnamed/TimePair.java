/*
 * Immutable pair of long time values, where UNSET holds the same sentinel value in both fields.
 */
package unnamed;

public final class TimePair {
    public static final TimePair UNSET = new TimePair(-9223372036854775807L, -9223372036854775807L);
    public final long first;
    public final long second;

    public TimePair(long first, long second) {
        this.first = first;
        this.second = second;
    }
}
