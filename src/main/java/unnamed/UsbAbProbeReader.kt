package unnamed

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.os.SystemClock
import android.util.Log
import java.io.IOException
import java.io.InterruptedIOException
import java.util.Arrays
import java.util.Locale

/**
 * The AB USB OTA read-only probe (SpvDongleManager.getOtaInfo): identification, then the version
 * and update-window queries, over the dongle's HID interrupt endpoints. Moved unchanged out of
 * UpgradeSession.kt, a merged class whose other roles are library code that does not build here;
 * the four slots keep their names there: the connection, the HID interface, the OUT endpoint and
 * the IN endpoint.
 */
class UsbAbProbeReader(
    @JvmField var primary: Any?,
    @JvmField var secondary: Any?,
    @JvmField var tertiary: Any?,
    @JvmField var extra: Any?,
    @Suppress("UNUSED_PARAMETER") marker: Boolean
) {
    companion object {
        @JvmStatic
        fun formatHexByte(v: Int): String = String.format(Locale.US, "%02X", Integer.valueOf(v and 0xFF))

        /** Little-endian unsigned 16-bit value at [offset]. */
        @JvmStatic
        fun u16le(offset: Int, b: ByteArray): Int =
            (b[offset].toInt() and 0xFF) or ((b[offset + 1].toInt() and 0xFF) shl 8)

        /** Little-endian unsigned 32-bit value at [offset]. */
        @JvmStatic
        fun u32le(offset: Int, b: ByteArray): Long =
            ((b[offset].toLong() and 0xFF)) or
                ((b[offset + 1].toLong() and 0xFF) shl 8) or
                ((b[offset + 2].toLong() and 0xFF) shl 16) or
                ((b[offset + 3].toLong() and 0xFF) shl 24)

        @JvmStatic
        fun toHexString(b: ByteArray): String {
            // Two hex digits per byte plus one space between bytes; maxOf keeps the capacity at 0
            // for an empty array, which yields "". [0x0A, 0xFF] gives "0A FF".
            val builder = StringBuilder(maxOf(0, b.size * 3 - 1))
            for (i in b.indices) {
                if (i > 0) {
                    builder.append(' ')
                }
                builder.append(formatHexByte(b[i].toInt()))
            }
            return builder.toString()
        }

        @JvmStatic
        @Throws(InterruptedIOException::class)
        fun throwIfInterrupted() {
            // Only checks the flag; it does not clear it, so later checks see the same interrupt.
            if (Thread.currentThread().isInterrupted) throw InterruptedIOException("AB probe interrupted")
        }

        @JvmStatic
        fun formatVersion(ver: Int): String =
            "${(ver ushr 12) and 0xF}.${(ver ushr 8) and 0xF}." +
                "${(ver ushr 4) and 0xF}.${ver and 0xF}"
    }

    /**
     * Synchronized so concurrent callers cannot interleave commands and responses on the same
     * endpoints.
     */
    @Synchronized
    @Throws(IOException::class)
    fun queryDeviceInfo(): OtaIdentity {
        throwIfInterrupted()
        validateHidInterface()
        sendProbeCommand(ProbeCommand.IDENTIFICATION)
        throwIfInterrupted()
        try {
            // An interrupt during the pause restores the thread's interrupted flag and surfaces as
            // the same InterruptedIOException as the other checks.
            Thread.sleep(200L)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            throw InterruptedIOException("AB probe interrupted")
        }
        throwIfInterrupted()
        sendProbeCommand(ProbeCommand.GET_ALL_INFO)

        var versionTlv = 0
        val allInfoRaw = readHidReport(0x92, 0x00, -1, -1)!!
        // The length byte counts everything after index 1, so the frame ends at that count plus
        // two. Records start at index 4, after 0xAB, the length, the command and the sequence.
        val end = (allInfoRaw[1].toInt() and 0xFF) + 2
        var cursor = 4
        // Walk the type-length-value records until the version record (type 1) is found.
        while (true) {
            if (cursor >= end) {
                ProbeErrors.fail("AB GET_ALL_INFO did not include a version TLV")
                break
            }
            val valueStart = cursor + 2
            if (valueStart > end) {
                ProbeErrors.fail("AB GET_ALL_INFO has a truncated TLV header")
                break
            }
            val tlvType = allInfoRaw[cursor].toInt() and 0xFF
            val tlvLen = allInfoRaw[cursor + 1].toInt() and 0xFF
            // The cursor moves past the value before the type is checked, so records of other
            // types are skipped whole. If ProbeErrors.fail returns instead of throwing, versionTlv
            // stays 0.
            cursor = valueStart + tlvLen
            if (cursor > end) {
                ProbeErrors.fail("AB GET_ALL_INFO TLV exceeds the response boundary")
                break
            }
            if (tlvType != 0x01) {
                continue
            }
            if (tlvLen == 2) {
                versionTlv = u16le(valueStart, allInfoRaw)
            } else {
                ProbeErrors.fail("AB GET_ALL_INFO version TLV length is not 2")
            }
            break
        }

        sendProbeCommand(ProbeCommand.GET_INFO_VERSION)
        val versionRaw = readHidReport(0x91, 0x01, 0x01, 2)!!
        // Value bytes start at index 5, after the five header bytes.
        val imageVersion = u16le(5, versionRaw)

        sendProbeCommand(ProbeCommand.GET_INFO_UPDATE)
        // The 11 value bytes are read as two 32-bit fields, one 16-bit field and one byte: indexes
        // 5, 9, 13 and 15, the last byte of a 16-byte frame.
        val updateRaw = readHidReport(0x91, 0x02, 0x02, 11)!!
        return OtaIdentity(
            imageVersion,
            u32le(5, updateRaw),
            u32le(9, updateRaw),
            u16le(13, updateRaw),
            updateRaw[15].toInt() and 0xFF,
            versionTlv,
            formatVersion(imageVersion),
            describeInterface(),
            toHexString(allInfoRaw),
            toHexString(versionRaw),
            toHexString(updateRaw)
        )
    }

    /**
     * Sends one read-only probe command as a single 64-byte HID report:
     * [0xAB][payload length][payload].
     */
    @Throws(IOException::class)
    fun sendProbeCommand(command: ProbeCommand) {
        throwIfInterrupted()
        val data = when (command) {
            ProbeCommand.IDENTIFICATION -> byteArrayOf(
                0xCC.toByte(), 0xAA.toByte(), 0x55, 0xEE.toByte(), 0x12, 0x19, 0xE4.toByte()
            )
            ProbeCommand.GET_ALL_INFO -> byteArrayOf(
                0x92.toByte(), 0x00, 0x01, 0x00, 0x03, 0x00, 0x04, 0x00, 0x06, 0x00
            )
            ProbeCommand.GET_INFO_VERSION -> byteArrayOf(0x91.toByte(), 0x01, 0x01)
            ProbeCommand.GET_INFO_UPDATE -> byteArrayOf(
                0x91.toByte(), 0x02, 0x02,
                0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(),
                0xFF.toByte(), 0xFF.toByte(),
                0x58, 0x00, 0x00, 0x00
            )
            else -> {
                Checks.illegalState("unhandled AB probe payload kind")
                return
            }
        }
        val payloadCapacity = 62
        if (data.size > payloadCapacity) {
            Checks.illegalState("AB probe payload exceeds HID report capacity")
            return
        }
        // Every report is exactly 64 bytes: 0xAB, the payload length, the payload, then zero
        // padding. That leaves 62 payload bytes.
        val pkt = ByteArray(64)
        pkt[0] = 0xAB.toByte()
        pkt[1] = data.size.toByte()
        System.arraycopy(data, 0, pkt, 2, data.size)
        val sent = try {
            (primary as UsbDeviceConnection).bulkTransfer(tertiary as UsbEndpoint, pkt, 64, 1_000)
        } catch (e: RuntimeException) {
            throw IOException("AB probe HID OUT transfer failed", e)
        }
        throwIfInterrupted()
        // Anything short of a full 64-byte write is treated as failure.
        if (sent == 64) {
            Log.d(
                "AbUsbOtaReadOnlyProbe",
                "sent read-only AB probe report kind=$command, payloadLength=${pkt[1].toInt() and 0xff}"
            )
            return
        }
        ProbeErrors.fail(StringJoin.wrap(sent, "AB probe HID OUT transfer was short: ", "/64"))
    }

    @Throws(IOException::class)
    fun validateHidInterface() {
        val inEndpoint = extra as UsbEndpoint?
        val outEndpoint = tertiary as UsbEndpoint?
        val connection = primary as UsbDeviceConnection?
        if (connection == null) {
            ProbeErrors.fail("USB connection is null")
            return
        }
        val usbInterface = secondary as UsbInterface?
        if (usbInterface == null) {
            ProbeErrors.fail("USB interface is null")
            return
        }
        if (outEndpoint == null || inEndpoint == null) {
            ProbeErrors.fail("HID endpoints are missing")
            return
        }
        if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_HID) {
            ProbeErrors.fail("AB probe requires a HID interface")
            return
        }
        // A negative descriptor means the connection has been closed. Runtime errors from the USB
        // stack are rethrown as IOException so callers deal with one exception type.
        try {
            if (connection.getFileDescriptor() < 0) {
                throw IOException("USB connection is closed")
            }
        } catch (error: RuntimeException) {
            throw IOException("USB connection is not usable", error)
        }
        if (outEndpoint.getDirection() != UsbConstants.USB_DIR_OUT) {
            ProbeErrors.fail("HID OUT endpoint has the wrong direction")
            return
        }
        if (inEndpoint.getDirection() != UsbConstants.USB_DIR_IN) {
            ProbeErrors.fail("HID IN endpoint has the wrong direction")
            return
        }
        if (outEndpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_INT ||
            inEndpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_INT
        ) {
            ProbeErrors.fail("AB probe requires interrupt endpoints")
            return
        }
        // Every report sent or read is 64 bytes, so both endpoints must take a packet that size.
        if (outEndpoint.getMaxPacketSize() < 64 ||
            inEndpoint.getMaxPacketSize() < 64
        ) {
            ProbeErrors.fail("HID endpoint max packet size is smaller than 64 bytes")
        }
    }

    /**
     * Reads HID reports until a frame with the expected command, sequence and (when not negative)
     * subtype arrives, or the ten-second deadline passes. When [minPayloadLen] is not negative the
     * frame must carry exactly that many value bytes.
     */
    fun readHidReport(
        expectedCmd: Int,
        expectedSeq: Int,
        expectedQueryInfoType: Int,
        minPayloadLen: Int
    ): ByteArray? {
        val deadline = SystemClock.elapsedRealtime() + 10000L
        val report = ByteArray(64)
        val frame = FrameBuffer()
        frame.pending = ByteArray(0)

        readLoop@ while (true) {
            throwIfInterrupted()
            // Each transfer waits at most 100 ms, so interruption and the overall deadline are
            // checked at least that often. Negative or empty reads retry until the deadline
            // instead of failing at once.
            val remainingMs = deadline - SystemClock.elapsedRealtime()
            if (remainingMs <= 0) {
                throw IOException(
                    "Timed out waiting for AB GET_INFO response " +
                        "command=0x${formatHexByte(expectedCmd)} seq=$expectedSeq" +
                        if (expectedQueryInfoType >= 0)
                            " subtype=0x${formatHexByte(expectedQueryInfoType)}"
                        else ""
                )
            }

            val bytesRead = try {
                (primary as UsbDeviceConnection).bulkTransfer(
                    extra as UsbEndpoint,
                    report,
                    64,
                    minOf(100L, remainingMs).toInt()
                )
            } catch (e: RuntimeException) {
                throw IOException("AB probe HID IN transfer failed", e)
            }
            throwIfInterrupted()
            if (bytesRead < 0) {
                Log.d("AbUsbOtaReadOnlyProbe", "AB probe HID IN returned $bytesRead; continuing until deadline")
                continue
            }
            if (bytesRead == 0) continue
            if (bytesRead > 64) {
                break
            }
            if (bytesRead < 0 || bytesRead > 64) {
                ProbeErrors.fail("AB frame append length is out of bounds")
                return null
            }
            if (bytesRead != 0) {
                val buffered = frame.pending
                // Fragments pile up across reports until nextFrame can cut a whole frame. The
                // buffer is capped at 256 bytes, so a stream that never forms a frame fails
                // instead of growing without bound.
                if (buffered.size + bytesRead > 256) {
                    ProbeErrors.fail("AB frame buffer exceeded its boundary")
                    return null
                }
                val grown = Arrays.copyOf(buffered, buffered.size + bytesRead)
                System.arraycopy(report, 0, grown, frame.pending.size, bytesRead)
                frame.pending = grown
            }

            while (true) {
                // With no complete frame yet, another report is read. Frames that do not match are
                // logged and the next buffered frame is tried.
                val parsed = frame.nextFrame() ?: continue@readLoop
                // parsed: [0]=0xAB [1]=payloadLength [2]=command [3]=sequence [4]=subtype
                val infoLen = parsed[1].toInt() and 0xFF
                // A subtype can only be compared when the frame has a third header byte.
                val minFrameLen = if (expectedQueryInfoType >= 0) 3 else 2
                if (infoLen < minFrameLen) {
                    StringConcat.debugLog(infoLen, "ignored AB frame with payloadLength=", "AbUsbOtaReadOnlyProbe")
                    continue
                }
                val rspCmd = parsed[2].toInt() and 0xFF
                val rspSeq = parsed[3].toInt() and 0xFF
                val rspQueryInfoType =
                    if (infoLen >= 3) parsed[4].toInt() and 0xFF else -1
                if (rspCmd == expectedCmd &&
                    rspSeq == expectedSeq &&
                    (expectedQueryInfoType < 0 || rspQueryInfoType == expectedQueryInfoType)
                ) {
                    if (minPayloadLen >= 0) {
                        // The matched frame is
                        // [0xAB][length][command][sequence][subtype][value...], so the length byte
                        // counts the value plus three header bytes and the frame carries two more
                        // bytes before that. For minPayloadLen 2 the length byte must be 5 and the
                        // frame 7 bytes long.
                        val expectedFrameLen = minPayloadLen + 3
                        if (infoLen != expectedFrameLen || parsed.size != minPayloadLen + 5) {
                            ProbeErrors.fail(
                                StringJoin.concat(
                                    "AB GET_INFO response length mismatch: ", infoLen,
                                    " (expected ", expectedFrameLen, ")"
                                )
                            )
                            return null
                        }
                    }
                    return parsed
                }
                Log.d(
                    "AbUsbOtaReadOnlyProbe",
                    "ignored AB frame command=0x${formatHexByte(rspCmd)}, seq=$rspSeq" +
                        (if (rspQueryInfoType >= 0) ", subtype=0x${formatHexByte(rspQueryInfoType)}" else "") +
                        ", payloadLength=$infoLen"
                )
            }
        }
        ProbeErrors.fail("AB probe HID IN returned more than one 64-byte report")
        return null
    }

    fun describeInterface(): String {
        // These casts assume validateHidInterface has already passed, as it has in
        // queryDeviceInfo.
        val usbInterface = secondary as UsbInterface
        val outEndpoint = tertiary as UsbEndpoint
        val inEndpoint = extra as UsbEndpoint
        return String.format(
            Locale.US,
            "interface=%d/class=0x%02X/subclass=0x%02X/protocol=0x%02X/endpoints=%d;" +
                "out=0x%02X/maxPacket=%d;in=0x%02X/maxPacket=%d",
            usbInterface.id,
            usbInterface.getInterfaceClass(),
            usbInterface.interfaceSubclass,
            usbInterface.interfaceProtocol,
            usbInterface.endpointCount,
            outEndpoint.address,
            outEndpoint.maxPacketSize,
            inEndpoint.address,
            inEndpoint.maxPacketSize
        )
    }
}
