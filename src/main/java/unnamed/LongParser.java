package unnamed;

/** Kotlin's toLongOrNull: the number, or null for text that is not one. */
public final class LongParser {
    private LongParser() {
    }

    public static Long toLongOrNull(String text) {
        return kotlin.text.StringsKt.toLongOrNull(text);
    }
}
