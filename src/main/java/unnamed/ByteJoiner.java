package unnamed;

/** Kotlin's ByteArray.joinToString (separator, transform); the last argument is the default mask. */
public final class ByteJoiner {
    private ByteJoiner() {
    }

    public static String join(byte[] bytes, CharSequence separator,
            kotlin.jvm.functions.Function1<? super Byte, ? extends CharSequence> transform, int defaultsMask) {
        return Joins.join(Joins.boxed(bytes), separator, null, null, transform, defaultsMask);
    }
}
