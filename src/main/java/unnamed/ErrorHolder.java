package unnamed;

/** A failed result (Kotlin's Result.Failure): the value slot holds this instead of a value. */
public final class ErrorHolder implements java.io.Serializable {
    public final Throwable exception;

    public ErrorHolder(Throwable exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "Failure(" + exception + ")";
    }
}
