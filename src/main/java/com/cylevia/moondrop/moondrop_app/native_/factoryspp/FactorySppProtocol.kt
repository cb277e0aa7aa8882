/*
 * Builds and parses the binary frames used to write and read a 20-character serial number over the
 * SPP link. A frame holds a fixed five-byte header, a zero byte, a little-endian data length, TLV
 * entries and a little-endian CRC-16 over everything before it. buildFrame writes one TLV, while
 * parseSnFrame verifies the CRC and walks every entry. tryFrameLength tells a polling reader how
 * many bytes a whole frame needs once its length field has arrived. All functions are stateless.
 */
package com.cylevia.moondrop.moondrop_app.native_.factoryspp

import unnamed.Log2

internal object FactorySppProtocol {
    /**
     * These type codes serve both as the TLV type in requests and as the types parseSnFrame
     * accepts in replies.
     */
    const val TYPE_SET_SN = 21
    const val TYPE_GET_SN = 22
    const val SN_LENGTH = 20

    private val header = byteArrayOf(0x55, 0xAA.toByte(), 0x43, 0x58, 0x57)

    /**
     * Returns null rather than throwing, for example for 19 characters or a tab. Non-ASCII
     * characters encode to a replacement byte, so it is the character check that rejects them.
     */
    fun buildSetSn(sn: String): ByteArray? {
        val snBytes = sn.toByteArray(Charsets.US_ASCII)
        // The length is checked on the encoded bytes, and each character must fall in printable
        // ASCII 0x20..0x7E.
        if (snBytes.size != SN_LENGTH || sn.any { it !in ' '..'~' }) {
            Log2.w("SN must contain exactly 20 printable ASCII characters")
            return null
        }
        return buildFrame(TYPE_SET_SN, snBytes)
    }

    /**
     * The value is empty, so the data length is 4 and the whole frame is 5 + 3 + 4 + 2 = 14 bytes.
     */
    fun buildGetSn(): ByteArray = buildFrame(TYPE_GET_SN, ByteArray(0))

    /**
     * Needs at least 10 bytes and tests fixed values at every index from 0 to 9 except 2, which
     * may hold anything.
     */
    fun matchesMicResponse(bytes: ByteArray): Boolean =
        bytes.size >= MIC_RESPONSE_SIZE &&
            bytes[0].u8() == 0x09 &&
            bytes[1].u8() == 0x0B &&
            bytes[3].u8() == 0xCC &&
            bytes[4].u8() == 0x55 &&
            bytes[5].u8() == 0x30 &&
            bytes[6].u8() == 0x37 &&
            bytes[7].u8() == 0x01 &&
            bytes[8].u8() == 0x00 &&
            bytes[9].u8() == 0x00

    /**
     * Returns the index just past the first frame, counting any bytes before the header, or null
     * while the header or length is missing; the CRC is not checked. For example, a header at
     * offset 3 with data length 24 gives 3 + 5 + 3 + 24 + 2 = 37.
     */
    fun tryFrameLength(bytes: ByteArray): Int? {
        if (bytes.size < HEADER_SIZE + FRAME_META_SIZE) return null
        val offset = findHeader(bytes)
        if (offset < 0 || bytes.size - offset < HEADER_SIZE + FRAME_META_SIZE) return null
        val dataLength = littleEndianUInt16(bytes[offset + HEADER_SIZE + 1], bytes[offset + HEADER_SIZE + 2])
        val frameLength = HEADER_SIZE + FRAME_META_SIZE + dataLength + CRC_SIZE
        return offset + frameLength
    }

    /**
     * Returns null for incomplete, corrupt or non-SN frames alike, so callers cannot tell a short
     * read from a bad CRC.
     */
    fun parseSnFrame(bytes: ByteArray): SnResponse? {
        val offset = findHeader(bytes)
        if (offset < 0 || bytes.size - offset < MIN_FRAME_SIZE) return null
        val dataLength = littleEndianUInt16(bytes[offset + HEADER_SIZE + 1], bytes[offset + HEADER_SIZE + 2])
        val frameLength = HEADER_SIZE + FRAME_META_SIZE + dataLength + CRC_SIZE
        if (offset + frameLength > bytes.size) return null
        val crcOffset = offset + frameLength - CRC_SIZE
        val expectedCrc = littleEndianUInt16(bytes[crcOffset], bytes[crcOffset + 1])
        // The CRC covers the header through the last data byte, the same span buildFrame uses.
        if (expectedCrc != crc16Ibm(bytes, offset, HEADER_SIZE + FRAME_META_SIZE + dataLength)) return null

        // Walk the TLV entries until an SN entry of the expected length is found.
        var cursor = offset + HEADER_SIZE + FRAME_META_SIZE
        val end = crcOffset
        while (cursor + TLV_META_SIZE <= end) {
            val type = littleEndianUInt16(bytes[cursor], bytes[cursor + 1])
            val valueLength = littleEndianUInt16(bytes[cursor + 2], bytes[cursor + 3])
            val valueStart = cursor + TLV_META_SIZE
            val valueEnd = valueStart + valueLength
            // An entry that overruns the CRC rejects the whole frame instead of being skipped.
            if (valueEnd > end) return null
            // Entries of other types or lengths are skipped, and the first matching entry wins.
            if ((type == TYPE_SET_SN || type == TYPE_GET_SN) && valueLength == SN_LENGTH) {
                val value = bytes.copyOfRange(valueStart, valueEnd)
                // A value made entirely of 0xFF is reported with sn null and allFf true instead of
                // as a string.
                val allFf = value.all { it.u8() == 0xFF }
                return SnResponse(
                    type = type,
                    sn = if (allFf) null else value.toString(Charsets.US_ASCII),
                    allFf = allFf,
                    raw = bytes.copyOfRange(offset, offset + frameLength),
                )
            }
            cursor = valueEnd
        }
        return null
    }

    // Frame layout: header, 0x00, data length, TLV (type, value length, value), CRC16 little-endian.
    private fun buildFrame(type: Int, value: ByteArray): ByteArray {
        // For a set-SN request, dataLength = 4 + 20 = 24 and the frame is 5 + 3 + 24 = 32 bytes,
        // or 34 once the CRC is appended.
        val dataLength = TLV_META_SIZE + value.size
        val frameLength = HEADER_SIZE + FRAME_META_SIZE + dataLength
        var frame = ByteArray(frameLength)
        header.copyInto(frame, 0)
        frame[HEADER_SIZE] = 0
        frame.putLittleEndianUInt16(HEADER_SIZE + 1, dataLength)
        frame.putLittleEndianUInt16(HEADER_SIZE + FRAME_META_SIZE, type)
        frame.putLittleEndianUInt16(HEADER_SIZE + FRAME_META_SIZE + 2, value.size)
        value.copyInto(frame, HEADER_SIZE + FRAME_META_SIZE + TLV_META_SIZE)
        val crc = crc16Ibm(frame, 0, HEADER_SIZE + FRAME_META_SIZE + dataLength)
        // The CRC goes low byte first; += creates a new array two bytes longer, which is why frame
        // is a var.
        frame += byteArrayOf((crc and 0xFF).toByte(), ((crc shr 8) and 0xFF).toByte())
        return frame
    }

    /**
     * Bitwise reflected CRC-16 starting from 0: each byte is xored into the low bits, then for
     * each of 8 bits the value shifts right and is xored with 0xA001 when the dropped bit was 1.
     */
    private fun crc16Ibm(bytes: ByteArray, offset: Int, length: Int): Int {
        var crc = 0
        for (index in offset until offset + length) {
            crc = crc xor bytes[index].u8()
            repeat(8) {
                val carry = crc and 1
                crc = crc ushr 1
                if (carry != 0) crc = crc xor 0xA001
            }
        }
        return crc and 0xFFFF
    }

    private fun findHeader(bytes: ByteArray): Int {
        // The range is empty when bytes is shorter than the header, giving -1; only the first
        // match is returned.
        for (index in 0..(bytes.size - header.size)) {
            if (header.indices.all { bytes[index + it] == header[it] }) return index
        }
        return -1
    }

    /**
     * Masks to 0..255 so that bytes of 0x80 and above compare and shift as unsigned values.
     */
    private fun Byte.u8(): Int = toInt() and 0xFF

    private fun ByteArray.putLittleEndianUInt16(offset: Int, value: Int) {
        this[offset] = (value and 0xFF).toByte()
        this[offset + 1] = ((value shr 8) and 0xFF).toByte()
    }

    private fun littleEndianUInt16(low: Byte, high: Byte): Int = low.u8() or (high.u8() shl 8)

    data class SnResponse(
        val type: Int,
        val sn: String?,
        val allFf: Boolean,
        val raw: ByteArray,
    )

    private const val HEADER_SIZE = 5
    private const val FRAME_META_SIZE = 3
    private const val TLV_META_SIZE = 4
    private const val CRC_SIZE = 2
    /**
     * 14 bytes: the smallest frame with one TLV and an empty value.
     */
    private const val MIN_FRAME_SIZE = HEADER_SIZE + FRAME_META_SIZE + TLV_META_SIZE + CRC_SIZE
    private const val MIC_RESPONSE_SIZE = 10
}
