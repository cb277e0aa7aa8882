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
}
