// Stands in for the GAIA client SDK's byte helpers (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.utils;

public final class BytesUtils {
    private BytesUtils() {
    }

    /** Writes the low 8 bits of the value at the offset. */
    public static void setUINT8(int value, byte[] target, int offset) {
        target[offset] = (byte) value;
    }

    /** The unsigned byte at the offset. */
    public static int getUINT8(byte[] source, int offset) {
        return source[offset] & 0xFF;
    }

    /** Copies the whole source into the target from the offset on. */
    public static void copyArray(byte[] source, byte[] target, int offset) {
        System.arraycopy(source, 0, target, offset, source.length);
    }
}
