package unnamed;

/** Kotlin's ByteArray plus and copyOfRange (range first, then the array). */
public final class ByteArrays {
    private ByteArrays() {
    }

    public static byte[] concat(byte[] first, byte[] second) {
        return kotlin.collections.ArraysKt.plus(first, second);
    }

    public static byte[] copyOfRange(int fromIndex, int toIndex, byte[] source) {
        return kotlin.collections.ArraysKt.copyOfRange(source, fromIndex, toIndex);
    }
}
