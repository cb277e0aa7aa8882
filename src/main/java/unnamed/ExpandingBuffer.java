package unnamed;

import java.io.ByteArrayOutputStream;

/** A byte stream whose backing array can be read without a copy. */
public final class ExpandingBuffer extends ByteArrayOutputStream {
    public ExpandingBuffer(int size) {
        super(size);
    }

    public byte[] buffer() {
        return buf;
    }
}
