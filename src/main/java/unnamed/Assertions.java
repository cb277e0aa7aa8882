package unnamed;

/** Argument checks. */
public final class Assertions {
    private Assertions() {
    }

    public static void checkArgument(boolean valid) {
        if (!valid) throw new IllegalArgumentException();
    }

    public static void checkArgument(boolean valid, Object errorMessage) {
        if (!valid) throw new IllegalArgumentException(String.valueOf(errorMessage));
    }
}
