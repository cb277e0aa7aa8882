package unnamed;

/** Boxes small numbers once, as Kotlin's runtime does. */
public final class Numbers {
    private Numbers() {
    }

    public static Integer register(int value) {
        return Integer.valueOf(value);
    }
}
