/*
 * Encodes commands and decodes responses and notifications for a framed byte protocol. Each frame
 * is a four-byte header (magic, version, message id, payload length) followed by at most 255
 * payload bytes. Every builder goes through buildCommand, and both parsers go through parseFrame,
 * which checks the header and slices out the declared payload. parseResponse then maps the id to a
 * command and picks a typed response, handing EQ, mic gain and identity payloads to their codecs.
 * parseNotification does the same for three notification kinds. The object holds no state, so
 * calls need no order.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source

import com.cylevia.moondrop.moondrop_app.native_.ble.source.eq.BleEqProtocolCodec
import com.cylevia.moondrop.moondrop_app.native_.ble.source.identity.BleDeviceIdentityProtocolCodec
import com.cylevia.moondrop.moondrop_app.native_.ble.source.mic.BleMicGainProtocolCodec

object BleSourceSwitchFrames {
    const val MAGIC = 0xA5
    const val PROTOCOL_VERSION = 0x01
    const val HEADER_SIZE = 4
    /**
     * The length travels in one header byte, so 255 is the largest payload a frame can describe.
     */
    const val MAX_PAYLOAD_SIZE = 255

    /**
     * Source ids as single byte values; buildSetAudioSource does not check its argument against
     * this list, only against 0..255.
     */
    object SourceId {
        const val BLUETOOTH = 0x00
        const val USB_AUDIO = 0x01
        const val WIRELESS_2_4G = 0x02
        const val AUX_LINE_IN = 0x03
        const val OPTICAL_SPDIF = 0x04
        const val COAXIAL = 0x05
        const val HDMI_ARC = 0x06
        const val LOCAL_PLAYER = 0x07
        const val AUTO_SELECT = 0x7F
        const val NO_SIGNAL = 0xFE
        const val UNKNOWN_INVALID = 0xFF
    }

    fun buildGetAudioSource(): ByteArray = buildCommand(BleSourceCommand.GET_AUDIO_SOURCE)

    fun buildSetAudioSource(targetSource: Int): ByteArray {
        // Checked because toByte would otherwise wrap silently, for example 256 to 0, and select a
        // different source.
        if (targetSource !in 0..0xFF) {
            throw IllegalArgumentException("targetSource must be 0..255")
        }
        return buildCommand(BleSourceCommand.SET_AUDIO_SOURCE, byteArrayOf(targetSource.toByte()))
    }

    fun buildGetCapability(): ByteArray = buildCommand(BleSourceCommand.GET_CAPABILITY)

    fun buildPowerOff(): ByteArray = buildCommand(BleSourceCommand.SET_POWER_OFF)

    fun buildGetFirmwareVersion(): ByteArray = buildCommand(BleSourceCommand.GET_FW_VERSION)

    fun buildGetDeviceVolume(): ByteArray = buildCommand(BleSourceCommand.GET_DEVICE_VOLUME)

    fun buildSetDeviceVolume(volume: Int): ByteArray {
        // Same guard as for the source id: 300.toByte() would send 44 instead of failing.
        if (volume !in 0..0xFF) {
            throw IllegalArgumentException("volume value must be 0..255")
        }
        return buildCommand(BleSourceCommand.SET_DEVICE_VOLUME, byteArrayOf(volume.toByte()))
    }

    /**
     * Throws IllegalArgumentException for a malformed frame or an empty payload. The empty check
     * runs before the command lookup, so even unknown ids must carry a status byte. An unknown id
     * then yields Raw with the full payload, status byte included.
     */
    fun parseResponse(data: ByteArray): BleSourceResponse {
        val frame = parseFrame(data)
        val command = BleSourceCommand.fromId(frame.messageId)
        if (frame.payload.isEmpty()) {
            throw IllegalArgumentException("Response payload must contain a status byte")
        }
        val statusCode = BleSourceStatusCode.fromId(frame.payload[0].u8())
        // Drops the status byte: a payload of [status, 3] leaves [3], and a status-only payload
        // leaves an empty array.
        val responsePayload = frame.payload.copyOfRange(1, frame.payload.size)
        // The when covers null and the enum entries, so adding a BleSourceCommand entry requires a
        // new branch here.
        return when (command) {
            null -> BleSourceResponse.Raw(null, frame.messageId, frame.payload)
            BleSourceCommand.GET_AUDIO_SOURCE -> BleSourceResponse.CurrentSource(
                command = command,
                commandId = frame.messageId,
                value = BleCurrentSource(
                    statusCode = statusCode,
                    source = responsePayload[0].u8()
                )
            )
            // Each remaining byte becomes one unsigned source id; a status-only reply gives an
            // empty list.
            BleSourceCommand.GET_CAPABILITY -> BleSourceResponse.Capability(
                command = command,
                commandId = frame.messageId,
                value = BleSourceCapability(
                    statusCode = statusCode,
                    sources = responsePayload.map { it.u8() }
                )
            )
            BleSourceCommand.GET_FW_VERSION -> BleSourceResponse.FirmwareVersion(
                command = command,
                commandId = frame.messageId,
                value = parseFirmwareVersionPayload(statusCode = statusCode, payload = responsePayload)
            )
            BleSourceCommand.GET_DEVICE_VOLUME -> BleSourceResponse.DeviceVolume(
                command = command,
                commandId = frame.messageId,
                value = BleDeviceVolumeStatus(
                    statusCode = statusCode,
                    volume = responsePayload[0].u8()
                )
            )
            // The EQ, mic and identity codecs receive the whole payload with the status byte,
            // unlike the branches above, which use the status already split off.
            BleSourceCommand.GET_PRESET_EQ -> BleSourceResponse.PresetEqInfo(
                command = command,
                commandId = frame.messageId,
                value = BleEqProtocolCodec.INSTANCE.parsePresetInfo(frame.payload)
            )
            BleSourceCommand.SET_PRESET_EQ -> BleSourceResponse.PresetEqChange(
                command = command,
                commandId = frame.messageId,
                value = BleEqProtocolCodec.INSTANCE.parsePresetChange(frame.payload)
            )
            BleSourceCommand.GET_PEQ_CONFIG -> BleSourceResponse.PeqConfig(
                command = command,
                commandId = frame.messageId,
                value = BleEqProtocolCodec.INSTANCE.parseConfig(frame.payload)
            )
            BleSourceCommand.SET_PEQ_PREGAIN -> BleSourceResponse.PeqPreGain(
                command = command,
                commandId = frame.messageId,
                value = BleEqProtocolCodec.INSTANCE.parsePreGain(frame.payload)
            )
            BleSourceCommand.GET_PEQ_POINT,
            BleSourceCommand.SET_PEQ_POINT -> BleSourceResponse.PeqPoint(
                command = command,
                commandId = frame.messageId,
                value = BleEqProtocolCodec.INSTANCE.parsePoint(frame.payload)
            )
            BleSourceCommand.COMMIT_PEQ -> BleSourceResponse.PeqCommit(
                command = command,
                commandId = frame.messageId,
                value = BleEqProtocolCodec.INSTANCE.parseCommit(frame.payload)
            )
            BleSourceCommand.GET_MIC_GAIN,
            BleSourceCommand.SET_MIC_GAIN -> BleSourceResponse.MicGain(
                command = command,
                commandId = frame.messageId,
                value = BleMicGainProtocolCodec.INSTANCE.parseStatus(frame.payload)
            )
            BleSourceCommand.GET_EARBUD_COLOR,
            BleSourceCommand.GET_EARBUD_LANGUAGE -> BleSourceResponse.EarbudInfo(
                command = command,
                commandId = frame.messageId,
                value = BleDeviceIdentityProtocolCodec.INSTANCE.parseInfo(frame.payload)
            )
            BleSourceCommand.GET_EARBUD_SN_LEFT,
            BleSourceCommand.GET_EARBUD_SN_RIGHT -> BleSourceResponse.EarbudSnChunk(
                command = command,
                commandId = frame.messageId,
                value = BleDeviceIdentityProtocolCodec.INSTANCE.parseSnChunk(frame.payload)
            )
            // Set commands and power off carry only a status, so any bytes after it are ignored.
            BleSourceCommand.SET_AUDIO_SOURCE,
            BleSourceCommand.SET_DEVICE_VOLUME,
            BleSourceCommand.SET_POWER_OFF -> BleSourceResponse.Status(
                command = command,
                commandId = frame.messageId,
                value = BleSourceStatus(statusCode = statusCode)
            )
        }
    }

    /**
     * More lenient than parseResponse: an empty payload gives a null status instead of throwing.
     * The three typed fields are filled only when the id matches their notification and stay null
     * otherwise. rawPayload always keeps the full payload.
     */
    fun parseNotification(data: ByteArray): BleSourceNotification {
        val frame = parseFrame(data)
        val notificationId = BleSourceNotificationId.fromId(frame.messageId)
        val statusCode = if (frame.payload.isEmpty()) {
            null
        } else {
            BleSourceStatusCode.fromId(frame.payload[0].u8())
        }
        // A payload of exactly one byte has a status but no body, so the codecs get an empty
        // array. For example, [0x00, 0x03] gives the status from 0x00 and a body of [0x03].
        val notificationPayload = if (frame.payload.size > 1) {
            frame.payload.copyOfRange(1, frame.payload.size)
        } else {
            ByteArray(0)
        }
        return BleSourceNotification(
            notificationId = notificationId,
            rawNotificationId = frame.messageId,
            status = statusCode,
            presetEqChanged = if (notificationId == BleSourceNotificationId.PRESET_EQ_CHANGED) {
                BleEqProtocolCodec.INSTANCE.parsePresetChangedNotification(notificationPayload)
            } else {
                null
            },
            peqCommitted = if (notificationId == BleSourceNotificationId.PEQ_COMMITTED) {
                BleEqProtocolCodec.INSTANCE.parseCommittedNotification(notificationPayload)
            } else {
                null
            },
            micGainChanged = if (notificationId == BleSourceNotificationId.MIC_GAIN_CHANGED) {
                BleMicGainProtocolCodec.INSTANCE.parseChangedNotification(notificationPayload)
            } else {
                null
            },
            rawPayload = frame.payload
        )
    }

    /**
     * With no payload, this gives the four bytes A5 01 id 00. The optional payload follows at
     * offset 4.
     */
    fun buildCommand(command: BleSourceCommand, payload: ByteArray = ByteArray(0)): ByteArray {
        if (payload.size > MAX_PAYLOAD_SIZE) {
            throw IllegalArgumentException("Payload length ${payload.size} exceeds 255 bytes")
        }
        // Header: magic, protocol version, message id, payload length; then the payload
        return ByteArray(HEADER_SIZE + payload.size).apply {
            this[0] = MAGIC.toByte()
            this[1] = PROTOCOL_VERSION.toByte()
            this[2] = command.id.toByte()
            // After the size check this fits one byte. A length of 200 is stored as the signed
            // byte -56 and read back as 200 through u8.
            this[3] = payload.size.toByte()
            payload.copyInto(destination = this, destinationOffset = HEADER_SIZE)
        }
    }

    /**
     * Validates in order: the minimum size, the magic byte, the version, then whether the declared
     * length fits. Bytes past the declared payload are ignored. For example, six bytes with a
     * length byte of 1 yield a payload of just data[4].
     */
    private fun parseFrame(data: ByteArray): ParsedFrame {
        if (data.size < HEADER_SIZE) {
            throw IllegalArgumentException("Frame must contain at least 4 bytes")
        }
        if (data[0].u8() != MAGIC) {
            throw IllegalArgumentException("Invalid magic byte")
        }
        val version = data[1].u8()
        if (version != PROTOCOL_VERSION) {
            throw IllegalArgumentException("Unsupported protocol version $version")
        }
        val payloadLength = data[3].u8()
        // Prevents copyOfRange from reading past the end when the length byte claims more than
        // arrived.
        if (data.size < HEADER_SIZE + payloadLength) {
            throw IllegalArgumentException("Frame length ${data.size} is shorter than payload length $payloadLength")
        }
        return ParsedFrame(
            messageId = data[2].u8(),
            payload = data.copyOfRange(HEADER_SIZE, HEADER_SIZE + payloadLength)
        )
    }

    /**
     * Reads major, minor and patch from the first three bytes after the status; any extra bytes
     * are ignored.
     */
    private fun parseFirmwareVersionPayload(
        statusCode: BleSourceStatusCode,
        payload: ByteArray
    ): BleSourceFirmwareVersion {
        if (payload.size < 3) {
            throw IllegalArgumentException("Firmware version payload must contain 3 bytes")
        }
        return BleSourceFirmwareVersion(
            statusCode = statusCode,
            major = payload[0].u8(),
            minor = payload[1].u8(),
            patch = payload[2].u8()
        )
    }

    /**
     * The message id is held as an unsigned 0..255 int, so it can be compared directly with
     * command and notification ids.
     */
    data class ParsedFrame(
        val messageId: Int,
        val payload: ByteArray
    )
}

/**
 * Every byte read in this object passes through this helper before it is compared with int
 * constants such as MAGIC.
 */
private fun Byte.u8(): Int = BleProtocolBytesKt.u8(this)
