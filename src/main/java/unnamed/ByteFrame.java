package unnamed;

import java.util.Arrays;

/**
 * A fixed-capacity byte buffer and the count of bytes in use. Builders write into data and send
 * its first length bytes.
 */
public final class ByteFrame {
    public final byte[] data;
    public int length;

    /** flags is not read: every frame starts empty. */
    public ByteFrame(int capacity, int flags) {
        this.data = new byte[capacity];
    }

    /** Writing past the current length grows it to cover the written byte. */
    public void setByte(int index, byte value) {
        data[index] = value;
        if (index + 1 > length) {
            length = index + 1;
        }
    }

    public byte[] toArray() {
        return Arrays.copyOf(data, length);
    }
}
