package unnamed;

/** Null-safe equality. */
public final class ObjectsCompat {
    private ObjectsCompat() {
    }

    public static boolean equal(Object first, Object second) {
        return java.util.Objects.equals(first, second);
    }

    public static int hash(Object value) {
        return java.util.Objects.hashCode(value);
    }
}
