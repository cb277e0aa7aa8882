package unnamed;

/** A result (Kotlin's Result): value is the value, or an ErrorHolder when it failed. */
public final class Outcome {
    public final Object value;

    public Outcome(Object value) {
        this.value = value;
    }

    public static Throwable exceptionOrNull(Object value) {
        return value instanceof ErrorHolder ? ((ErrorHolder) value).exception : null;
    }
}
