/*
 * Serves media bytes to the platform media framework from memory, either a byte array (mode 0) or
 * a ByteBuffer (any other mode), reporting the size and copying requested ranges.
 */
package unnamed;

import android.media.MediaDataSource;

import java.nio.ByteBuffer;

public final class ByteBufferMediaSource extends MediaDataSource {
    public final int mode;
    public final Object source;

    public ByteBufferMediaSource(Object source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final void close() {
    }

    @Override
    public final long getSize() {
        int i = mode;
        if (i != 0) {
            Object obj = source;
            return (long) ((ByteBuffer) obj).limit();
        }
        Object obj2 = source;
        return (long) ((byte[]) obj2).length;
    }

    @Override
    public final int readAt(long position, byte[] buffer, int offset, int size) {
        int i = mode;
        if (i == 0) {
            Object obj = source;
            byte[] bytes = (byte[]) obj;
            // A read at or past the end returns -1, and a request running past the end is
            // shortened: length 10, position 8 and size 5 copy 2 bytes and return 2.
            if (position >= bytes.length) {
                size = -1;
            } else {
                if (position + size > bytes.length) {
                    size = (int) (((long) bytes.length) - position);
                }
                System.arraycopy(bytes, (int) position, buffer, offset, size);
            }
        } else {
            ByteBuffer byteBuffer = (ByteBuffer) source;
            if (position >= ((long) byteBuffer.limit())) {
                size = -1;
            } else {
                // Setting the position changes the shared buffer's state, and remaining() counts
                // from that position up to limit.
                byteBuffer.position((int) position);
                int n = Math.min(size, byteBuffer.remaining());
                byteBuffer.get(buffer, offset, n);
                size = n;
            }
        }
        return size;
    }
}
