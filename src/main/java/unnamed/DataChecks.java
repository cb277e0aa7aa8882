package unnamed;

/** Kotlin's null check of a parameter. */
public final class DataChecks {
    private DataChecks() {
    }

    public static void check(Object value) {
        kotlin.jvm.internal.Intrinsics.checkNotNull(value);
    }
}
