package unnamed;

/** Kotlin's trim: leading and trailing whitespace removed. */
public final class TextTrimmer {
    private TextTrimmer() {
    }

    public static CharSequence trim(CharSequence text) {
        return kotlin.text.StringsKt.trim(text);
    }
}
