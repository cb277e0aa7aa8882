package unnamed;

/** Joins a message and a value, the message first. */
public final class StringConcat {
    private StringConcat() {
    }

    public static String concat(int value, String prefix) {
        return prefix + value;
    }
}
