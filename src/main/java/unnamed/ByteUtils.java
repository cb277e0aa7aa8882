package unnamed;

import java.util.Collection;

/** Byte helpers. */
public final class ByteUtils {
    private ByteUtils() {
    }

    /** The short as two bytes, low byte first. */
    public static byte[] toBytes(short value) {
        return new byte[] {(byte) value, (byte) (value >> 8)};
    }

    public static byte[] toByteArray(Collection<Byte> bytes) {
        return kotlin.collections.CollectionsKt.toByteArray(bytes);
    }

    /** The int as four bytes, low byte first. */
    public static byte[] toBytes(int value) {
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static short bytesToShort(byte high, byte low) {
        return (short) ((high & 0xFF) << 8 | low & 0xFF);
    }

    /** Four bytes, low byte first, as an int. */
    public static int bytesToInt(byte[] bytes) {
        return java.nio.ByteBuffer.wrap(bytes).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
    }

    public static int bytesToInt(byte high, byte low) {
        return (high & 0xFF) << 8 | low & 0xFF;
    }

    /** Upper-case hex, the bytes joined by separator. */
    public static String toHexString(String separator, byte[] bytes) {
        return java.util.HexFormat.ofDelimiter(separator).withUpperCase().formatHex(bytes);
    }

    public static String byteToHex(byte value) {
        return java.util.HexFormat.of().withUpperCase().toHexDigits(value);
    }

    public static String shortToHex(short value) {
        return java.util.HexFormat.of().withUpperCase().toHexDigits(value);
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, java.nio.charset.StandardCharsets.US_ASCII);
    }
}
