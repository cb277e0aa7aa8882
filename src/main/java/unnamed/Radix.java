package unnamed;

/** A number written in a radix, as Long.toString. */
public final class Radix {
    private Radix() {
    }

    public static String toUnsignedString(int radix, long value) {
        return Long.toString(value, radix);
    }
}
