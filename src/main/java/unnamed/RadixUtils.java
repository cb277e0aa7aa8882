package unnamed;

/** Kotlin's checkRadix: throws for a radix outside 2..36. */
public final class RadixUtils {
    private RadixUtils() {
    }

    public static int checkRadix(int radix) {
        return kotlin.text.CharsKt.checkRadix(radix);
    }
}
