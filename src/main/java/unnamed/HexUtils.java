package unnamed;

/** Hex digits and text. */
public final class HexUtils {
    private HexUtils() {
    }

    /** The value of a hex digit; throws IllegalArgumentException for any other character. */
    public static int digitOf(char digit) {
        return kotlin.text.CharsKt.digitToInt(digit, 16);
    }

    public static int checkRadix(int radix) {
        return kotlin.text.CharsKt.checkRadix(radix);
    }

    /** Two upper-case hex digits a byte, e.g. {0x0A, -1} as "0AFF". */
    public static String toHex(byte[] bytes) {
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            text.append(String.format(java.util.Locale.ROOT, "%02X", b & 0xFF));
        }
        return text.toString();
    }
}
