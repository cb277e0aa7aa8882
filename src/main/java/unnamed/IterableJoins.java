package unnamed;

/** Kotlin's joinToString over an iterable; the last argument is Kotlin's default-argument mask. */
public final class IterableJoins {
    private IterableJoins() {
    }

    public static String joinToString(Iterable<?> values, CharSequence separator, CharSequence prefix,
            CharSequence postfix, kotlin.jvm.functions.Function1 transform, int defaultsMask) {
        return Joins.join(values, separator, prefix, postfix, transform, defaultsMask);
    }
}
