package unnamed;

/** Kotlin's joinToString over a list; the last argument is Kotlin's default-argument mask. */
public final class ListJoiner {
    private ListJoiner() {
    }

    public static String joinToString(Iterable<?> values, CharSequence separator, CharSequence prefix,
            CharSequence postfix, kotlin.jvm.functions.Function1 transform, int defaultsMask) {
        return Joins.join(values, separator, prefix, postfix, transform, defaultsMask);
    }
}
