package unnamed;

/** A part of a byte array: the array, an offset and a length (FileBuffers). */
public final class ByteArraySlice {
    public final int kind;
    public byte[] array;
    public int offset;
    public int length;

    public ByteArraySlice(int kind) {
        this.kind = kind;
    }
}
