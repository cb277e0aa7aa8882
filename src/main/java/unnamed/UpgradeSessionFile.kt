package unnamed

import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

/**
 * The firmware-file role of UpgradeSession, which FileSeekReader reads for the Bluetrum OTA:
 * primary is the file's path, secondary the lock, extra the open RandomAccessFile and tertiary its
 * channel (FileSeekReader.open3 opens them). The tag constructor and the read are moved here from
 * UpgradeSession.kt (the read under the name its caller uses, readAt); that file's other roles are
 * library code that does not build here, so it stays out of the build.
 */
class UpgradeSession {
    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    @JvmField
    var tertiary: Any? = null

    @JvmField
    var extra: Any? = null

    constructor(tag: String?) {
        secondary = Any()
        primary = tag
    }

    @Throws(IOException::class)
    fun readAt(srcPos: Int, length: Int, dst: ByteArray): Int {
        var read: Int
        // Reads at an absolute file position without moving the channel's own position, so
        // concurrent readers do not disturb each other's offsets. The lock only makes the open
        // check and the read one step.
        synchronized(secondary!!) {
            if (extra as RandomAccessFile? == null || tertiary as FileChannel? == null) {
                throw IOException("DataReader \u672a\u6253\u5f00\uff1a\u8bf7\u5148\u8c03\u7528 open()")
            }
            if (length < 0 || length > dst.size) {
                throw IndexOutOfBoundsException("dstPos/length \u8d8a\u754c")
            }
            if (srcPos < 0) {
                throw IndexOutOfBoundsException("srcPos \u5fc5\u987b >= 0")
            }
            // Bytes always land at the start of dst. A single read may return fewer than length
            // bytes, and end of file gives -1.
            val buffer = ByteBuffer.wrap(dst, 0, length)
            read = (tertiary as FileChannel).read(buffer, srcPos.toLong())
            if (read < 0) {
                read = -1
            }
        }
        return read
    }
}
