package unnamed;

/** The continuations a released slot resumes: EMPTY resumes none. */
public final class Effects {
    public static final CoroutineScopeMarker[] EMPTY = new CoroutineScopeMarker[0];

    private Effects() {
    }
}
