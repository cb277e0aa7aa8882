package unnamed;

/** Reports a malformed SPV reply by throwing; callers return right after as if it could return. */
public final class SpvErrors {
    private SpvErrors() {
    }

    public static void report(String message) {
        throw new RuntimeException(message);
    }
}
