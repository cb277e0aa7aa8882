package unnamed;

/** The error of a map given the same key twice (as Map.ofEntries reports it). */
public final class KeyErrors {
    private KeyErrors() {
    }

    public static void duplicateKey(Object key, String message) {
        throw new IllegalArgumentException(message + key);
    }
}
