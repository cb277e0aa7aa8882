package unnamed;

/** Argument checks (Kotlin's require). */
public final class of6 {
    private of6() {
    }

    public static void e(String message, boolean valid) {
        if (!valid) throw new IllegalArgumentException(message);
    }
}
