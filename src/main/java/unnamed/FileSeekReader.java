/*
 * Reads forward through a file held by the UpgradeSession in source. open3 must run first: it
 * opens the file read-only when it is not yet open, records its length and sets isPng. readChunk
 * and readChunkAt then read from position, and reset rewinds the fields and closes the file. The
 * session's file and channel fields are touched only under the lock on its secondary field.
 */
package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

/**
 * Reads a file in chunks through the session held in source. The same fields also served as
 * smooth-scroll state for a RecyclerView; that role is in FileSeekReaderOtherRoles.java.
 */
public final class FileSeekReader {
    public int duration;
    public boolean isPng;
    public int limit;
    public Object source;
    public int targetPosition;
    public int totalLength;
    public int position;

    public void reset() throws IOException {
        this.position = 0;
        this.duration = 0;
        // A limit of -1 means no limit; after reset, the next chunk is bounded by targetPosition
        // 20 minus the caller's argument.
        this.targetPosition = 20;
        this.limit = -1;
        UpgradeSession session = (UpgradeSession) this.source;
        synchronized (session.secondary) {
            FileChannel fileChannel = (FileChannel) session.tertiary;
            if (fileChannel != null) {
                fileChannel.close();
                session.tertiary = null;
            }
            RandomAccessFile randomAccessFile = (RandomAccessFile) session.extra;
            if (randomAccessFile != null) {
                randomAccessFile.close();
                session.extra = null;
            }
        }
    }

    public byte[] readChunk(int i) throws IOException {
        // Chunk size is the least of: limit (or the file length), targetPosition minus i, what
        // remains of limit past duration, and what remains of the file. Example: limit -1,
        // totalLength 100, targetPosition 20, i 0 and position 90 give min(100, 20) = 20, which is
        // cut to 100 - 90 = 10.
        int length = this.limit != -1 ? this.limit : this.totalLength;
        int min = Math.min(length, this.targetPosition - i);
        if (this.limit != -1 && (this.position - this.duration) + min > this.limit) {
            min = this.limit - (this.position - this.duration);
        }
        if (this.position + min > this.totalLength) {
            min = this.totalLength - this.position;
        }
        byte[] bArr = new byte[min];
        int readAt = ((UpgradeSession) this.source).readAt(this.position, min, bArr);
        // readAt may return fewer bytes than asked, so the bytes are copied into an exact-size
        // array and position advances by that count; a negative count returns null and leaves
        // position unchanged.
        if (readAt >= 0) {
            byte[] bArr2 = new byte[readAt];
            System.arraycopy(bArr, 0, bArr2, 0, readAt);
            this.position += readAt;
            return bArr2;
        }
        ErrorLog.log("read data failed");
        return null;
    }

    public byte[] readChunkAt(int i) throws IOException {
        // Same as readChunk but without the check on limit past duration.
        int length = this.limit != -1 ? this.limit : this.totalLength;
        int min = Math.min(length, this.targetPosition - i);
        if (this.position + min > this.totalLength) {
            min = this.totalLength - this.position;
        }
        byte[] bArr = new byte[min];
        int readAt = ((UpgradeSession) this.source).readAt(this.position, min, bArr);
        if (readAt >= 0) {
            byte[] bArr2 = new byte[readAt];
            System.arraycopy(bArr, 0, bArr2, 0, readAt);
            this.position += readAt;
            return bArr2;
        }
        ErrorLog.log("read data failed");
        return null;
    }

    public void open3() throws IOException {
        UpgradeSession session = (UpgradeSession) this.source;
        synchronized (session.secondary) {
            if (((RandomAccessFile) session.extra) == null) {
                session.extra = new RandomAccessFile((String) session.primary, "r");
                session.tertiary = ((RandomAccessFile) session.extra).getChannel();
            }
        }
        UpgradeSession session2 = (UpgradeSession) this.source;
        synchronized (session2.secondary) {
            RandomAccessFile randomAccessFile = (RandomAccessFile) session2.extra;
            if (randomAccessFile == null || ((FileChannel) session2.tertiary) == null) {
                throw new IOException("DataReader 未打开：请先调用 open()");
            }
            long length = randomAccessFile.length();
            this.totalLength = length > 2147483647L ? Integer.MAX_VALUE : (int) length;
        }
        byte[] bArr = new byte[4];
        // True only if all four bytes were read and the first three match fixed values.
        this.isPng = ((UpgradeSession) this.source).readAt(0, 4, bArr) == 4 && bArr[0] == 80 && bArr[1] == 79 && bArr[2] == 84;
    }
}
