/*
 * Static helpers move whole files and streams into ByteBuffers and back: they map a file
 * read-only, drain a stream into a heap or direct buffer, extract a byte array, and write a buffer
 * over a file. readStream reuses one pooled scratch array across calls through bufferPool, so
 * repeated reads avoid a new 16 KiB allocation each time.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicReference;

public abstract class FileBuffers {
  /**
   * Holds at most one spare 16384-byte read buffer, and is null while a caller has taken it.
   */
  public static final AtomicReference<byte[]> bufferPool = new AtomicReference<>();


  public static MappedByteBuffer mapReadOnly(File file) throws IOException {
    FileChannel fileChannel = null;
    RandomAccessFile randomAccessFile = null;
    try {
      long length = file.length();
      // A mapping larger than Integer.MAX_VALUE bytes cannot be indexed by a MappedByteBuffer, and
      // an empty file is rejected as well.
      if (length > 2147483647L) {
        throw new IOException("File too large to map into memory");
      } else if (length == 0L) {
        throw new IOException("File unsuitable for memory mapping");
      } else {
        randomAccessFile = new RandomAccessFile(file, "r");
        fileChannel = randomAccessFile.getChannel();
        // load pulls the mapped pages into memory, and the mapping stays valid after the channel
        // and file are closed below.
        MappedByteBuffer load = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0L, length).load();
        try {
          fileChannel.close();
        } catch (IOException ignored) {
        }

        try {
          randomAccessFile.close();
        } catch (IOException ignored) {
        }

        return load;
      }
    } catch (Throwable e) {
      if (fileChannel != null) {
        try {
          fileChannel.close();
        } catch (IOException ignored) {
        }
      }

      if (randomAccessFile != null) {
        try {
          randomAccessFile.close();
        } catch (IOException ignored) {
        }
      }

      throw e;
    }
  }

  public static ByteBuffer readStream(InputStream in, boolean useHeap) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream(16384);
    AtomicReference<byte[]> pool = bufferPool;
    // getAndSet(null) hands the spare array to only one caller; a concurrent caller sees null and
    // allocates its own, and each caller puts its array back in finally.
    byte[] scratch = pool.getAndSet(null);
    if (scratch == null) {
      scratch = new byte[16384];
    }

    try {
      while (true) {
        int n = in.read(scratch);
        if (n < 0) {
          break;
        }

        out.write(scratch, 0, n);
      }
    } finally {
      pool.set(scratch);
    }

    byte[] bytes = out.toByteArray();
    if (useHeap) {
      return ByteBuffer.wrap(bytes);
    } else {
      ByteBuffer direct2 = ByteBuffer.allocateDirect(bytes.length);
      // put leaves the position at the end of the data, so the buffer must be rewound before
      // readers can see the bytes.
      return rewind(direct2.put(bytes));
    }
  }

  public static ByteBuffer rewind(ByteBuffer byteBuffer) {
    return (ByteBuffer) ((Buffer) byteBuffer).position(0);
  }

  public static byte[] toByteArray(ByteBuffer bb) {
    ByteArraySlice underlyingBytes = null;
    if (!bb.isReadOnly() && bb.hasArray()) {
      byte[] array = bb.array();
      int offset = bb.arrayOffset();
      int count = bb.limit();
      underlyingBytes = new ByteArraySlice(0);
      underlyingBytes.array = array;
      underlyingBytes.offset = offset;
      underlyingBytes.length = count;
    }
    // The backing array is returned without copying only when it starts at offset 0 and the limit
    // covers all of it, as with ByteBuffer.wrap(new byte[8]); the caller then shares storage with
    // the buffer.
    if (underlyingBytes != null && underlyingBytes.offset == 0 && underlyingBytes.length == underlyingBytes.array.length) {
      return bb.array();
    }

    // Copies bytes 0 to limit through a read-only view, so the original buffer's position is left
    // unchanged.
    ByteBuffer readonly = bb.asReadOnlyBuffer();
    byte[] copy = new byte[readonly.limit()];
    ((Buffer) readonly).position(0);
    readonly.get(copy);
    return copy;
  }

  public static void writeToFile(ByteBuffer byteBuffer, File file) throws IOException {
    // Writing always starts from index 0, regardless of the caller's position.
    rewind(byteBuffer);
    FileChannel fileChannel = null;
    RandomAccessFile randomAccessFile = null;

    try {
      randomAccessFile = new RandomAccessFile(file, "rw");
      fileChannel = randomAccessFile.getChannel();
      fileChannel.write(byteBuffer);
      // Truncating at the end of the written data drops any bytes left over from a longer earlier
      // file, and force(false) flushes the content to storage.
      fileChannel.truncate(fileChannel.position());
      fileChannel.force(false);
      fileChannel.close();
      randomAccessFile.close();
    } finally {
      if (fileChannel != null) {
        try {
          fileChannel.close();
        } catch (IOException ignored) {
        }
      }

      if (randomAccessFile != null) {
        try {
          randomAccessFile.close();
        } catch (IOException ignored) {
        }
      }

    }

  }
}
