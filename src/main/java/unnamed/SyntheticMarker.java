package unnamed;

/** Last parameter type of the synthetic default-argument constructors; always passed as null. */
public final class SyntheticMarker {
    private SyntheticMarker() {
    }
}
