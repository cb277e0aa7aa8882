/*
 * Byte-string view over a window of a shared array that starts at offset and spans length bytes,
 * with bounds-checked single-byte reads.
 */
package unnamed;

public final class ByteStringSlice extends LiteralBytes {
    public final int offset;
    public final int length;

    public ByteStringSlice(byte[] array, int offset, int length) {
        super(array);
        LiteralBytes.checkRange(offset, offset + length, array.length);
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final byte getByte(int index) {
        // One sign test covers both bounds, because the OR is negative when index is negative or
        // index >= length. For example, length 4 and index 4 give 4 - 5 = -1, so the call throws.
        if (((this.length - (index + 1)) | index) < 0) {
            if (index < 0) {
                throw new ArrayIndexOutOfBoundsException(EventBus.joinIndex(index, "Index < 0: "));
            }
            throw new ArrayIndexOutOfBoundsException(LogUtils.joinIndices(index, this.length, "Index > length: ", ", "));
        }
        return this.bytes[this.offset + index];
    }

    @Override
    public final void copyTo(int size, byte[] dest) {
        // Copies the first size bytes of the window into dest, starting at position 0.
        System.arraycopy(this.bytes, this.offset, dest, 0, size);
    }

    @Override
    public final int getOffset() {
        return this.offset;
    }

    @Override
    public final byte getByteUnchecked(int index) {
        // Reads without any bounds check.
        return this.bytes[this.offset + index];
    }

    @Override
    public final int size() {
        return this.length;
    }
}
