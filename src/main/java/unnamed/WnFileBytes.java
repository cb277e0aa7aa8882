package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** Byte helpers for the WN update file: a slice, and a 32-bit little-endian number. */
public final class WnFileBytes {
    private WnFileBytes() {
    }

    public static byte[] slice(int start, int length, byte[] source) {
        return Arrays.copyOfRange(source, start, start + length);
    }

    public static int littleEndianInt(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }
}
