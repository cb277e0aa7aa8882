package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;

/**
 * The firmware file of a Jieli OTA session, loaded on executor: held whole (data) or, for a large
 * file, opened for reading block by block (file).
 */
public final class FirmwareLoader {
    public final String tag = "FirmwareLoader";
    public volatile ExecutorService executor;
    public volatile byte[] data;
    public volatile RandomAccessFile file;

    public long length() {
        byte[] held = data;
        if (held != null) {
            return held.length;
        }
        try {
            RandomAccessFile opened = file;
            return opened != null ? opened.length() : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    /** The bytes at offset, or null where the firmware has none. */
    public byte[] read(int offset, int length) {
        if (offset < 0 || length < 0 || offset + (long) length > length()) {
            return null;
        }
        byte[] block = new byte[length];
        byte[] held = data;
        if (held != null) {
            System.arraycopy(held, offset, block, 0, length);
            return block;
        }
        RandomAccessFile opened = file;
        try {
            synchronized (this) {
                opened.seek(offset);
                opened.readFully(block);
            }
            return block;
        } catch (IOException | NullPointerException e) {
            return null;
        }
    }

    public void release() {
        ExecutorService running = executor;
        if (running != null) {
            running.shutdownNow();
        }
        RandomAccessFile opened = file;
        file = null;
        data = null;
        if (opened != null) {
            try {
                opened.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
