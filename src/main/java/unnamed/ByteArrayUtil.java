package unnamed;

/** Kotlin's ByteArray.joinToString (separator, transform); the last argument is the default mask. */
public final class ByteArrayUtil {
    private ByteArrayUtil() {
    }

    public static String joinToString(byte[] bytes, CharSequence separator,
            kotlin.jvm.functions.Function1<? super Byte, ? extends CharSequence> transform, int defaultsMask) {
        return Joins.join(Joins.boxed(bytes), separator, null, null, transform, defaultsMask);
    }
}
