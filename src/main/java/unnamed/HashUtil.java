package unnamed;

/** Hash steps of a data class's hashCode. */
public final class HashUtil {
    private HashUtil() {
    }

    public static int mix(int value, int hash, int multiplier) {
        return (hash + value) * multiplier;
    }
}
