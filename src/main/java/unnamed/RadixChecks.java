package unnamed;

/** Kotlin's checkRadix: throws for a radix outside 2..36. */
public final class RadixChecks {
    private RadixChecks() {
    }

    public static int requireRadix(int radix) {
        return kotlin.text.CharsKt.checkRadix(radix);
    }
}
