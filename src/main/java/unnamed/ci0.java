package unnamed;

/** Last parameter type of synthetic constructors; always passed as null. */
public final class ci0 {
    private ci0() {
    }
}
