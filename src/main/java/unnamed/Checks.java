package unnamed;

/** A state that cannot happen (Kotlin's error()): throws IllegalStateException. */
public final class Checks {
    private Checks() {
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }
}
