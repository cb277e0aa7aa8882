/*
 * Builds and exchanges packets with a device over a UsbMessageTransmitter. Every outgoing packet
 * starts in one shared 64-byte ByteFrame: resetPacket clears it and writes a fixed byte 75
 * followed by a header and a command byte. Queries use header -128, writes use header 1, and
 * SpvCodecNative turns the frame into the bytes that are sent. The lock serializes use of the
 * shared frame and the link. setPowerTimeout writes the settings, reads them back and retries,
 * while the decode helpers check ranges and return null or a default when a reply does not fit.
 */
package unnamed;

import android.util.Log;

import com.cylevia.communication.usb.util.SpvCodecNative;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class SpvProtocol {
    public static final int[] CHANNEL_ORDER = {1, 2, 4, 3, 5, 6};

    /**
     * floor(25.6) is 25, so the smallest accepted Q is 25/256 = 0.09765625.
     */
    public static final double MIN_Q88_VALUE = Math.floor(25.6) / 256.0;

    private static final String TAG = "SpvProtocol";

    public final ByteFrame packetBuffer = new ByteFrame(64, 1);

    public final ReentrantLock lock = new ReentrantLock();

    public final UsbMessageTransmitter transmitter;

    public SpvProtocol(UsbMessageTransmitter transport) {
        this.transmitter = transport;
    }

    /**
     * A missing key or a value that is not a Boolean gives false; a null map throws
     * NullPointerException.
     */
    public static boolean getBoolean(String key, HashMap data) {
        Object value = data.get(key);
        return value instanceof Boolean && ((Boolean) value);
    }

    /**
     * A value that is not a Number gives 0; fractions are truncated by intValue, so 3.7 becomes 3.
     */
    public static int getInt(String key, HashMap data) {
        Object value = data.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return 0;
    }

    /**
     * Button and action each take 0–7 and share one byte as high and low nibble; for example,
     * button 3 and action 5 give 0x35. If either is out of range, the method logs and returns 0.
     */
    public static byte packButtonAction(int buttonId, int actionId) {
        if (buttonId < 0 || buttonId > 7) {
            Log2.i("SPV button action must be between 0x0 and 0x7");
            return 0;
        }
        if (actionId < 0 || actionId > 7) {
            Log2.i("SPV button action must be between 0x0 and 0x7");
            return 0;
        }
        return (byte) (((buttonId & 0xF) << 4) | (actionId & 0xF));
    }

    public static int unpackHighNibble(byte value) {
        // Masking after the shift undoes sign extension: (byte) 0xA0 is -96, -96 >> 4 is -6, and
        // -6 & 0xF is 10.
        return (value >> 4) & 0xF;
    }

    public static String readAsciiString(int startIndex, int maxLength, byte[] bytes) {
        if (startIndex < 0) {
            return "";
        }
        if (maxLength <= 0) {
            return "";
        }
        if (startIndex >= bytes.length) {
            return "";
        }
        // Trailing zero bytes are padding and not part of the text.
        int endIndex = Math.min(bytes.length, startIndex + maxLength);
        while (endIndex > startIndex && bytes[endIndex - 1] == 0) {
            --endIndex;
        }
        if (endIndex <= startIndex) {
            return "";
        }
        return new String(bytes, startIndex, endIndex - startIndex, StandardCharsets.US_ASCII).trim();
    }

    /**
     * The full-format decode wins when the marker check passes or when only it is valid. The short
     * format is used when only it decodes. If both decode without the marker, the full format is
     * chosen and the raw bytes are logged; null means neither offset held a band in range.
     */
    public static PeqBand decodePeqResponse(int bandIndex, byte[] response) {
        // The band may sit at offset 28 (full format) or offset 8 (short format).
        PeqBand decodedPeqBand = decodePeqBand(28, response);
        PeqBand decodePeqBand = decodePeqBand(8, response);
        boolean hasEnabledFilterMetadata;
        boolean looksLikeFullTable;
        // The marker check needs at least 37 bytes, byte 35 equal to 0, and byte 36 equal to 7 or
        // 9.
        hasEnabledFilterMetadata = response != null && response.length > 36;
        looksLikeFullTable = hasEnabledFilterMetadata
                && (response[35] & 255) == 0
                && ((response[36] & 255) == 7 || (response[36] & 255) == 9);
        if (looksLikeFullTable && decodedPeqBand != null) {
            return decodedPeqBand;
        }
        if (decodePeqBand != null && decodedPeqBand == null) {
            return decodePeqBand;
        }
        if (decodedPeqBand != null && decodePeqBand == null) {
            return decodedPeqBand;
        }
        if (decodedPeqBand != null) {
            Log.i(TAG, "Ambiguous PEQ response for band " + bandIndex + ", prefer full-format decode, raw=" + toHexString(response));
            return decodedPeqBand;
        }
        if (decodePeqBand != null) {
            return decodePeqBand;
        }
        return null;
    }

    /**
     * Extends the frame's length to cover the two written bytes, offset and offset+1, but only if
     * the new length fits the array; for example, length 4 with offset 6 becomes 8.
     */
    public static void writeQ88Value(ByteFrame buffer, int offset, double value) {
        byte[] bytes = buffer.data;
        SpvCodecNative.writeQ88(bytes, offset, value);
        int lastByteIndex = offset + 1;
        int updatedLength = Math.max(buffer.length, lastByteIndex + 1);
        if (updatedLength >= 0 && updatedLength <= bytes.length) {
            buffer.length = updatedLength;
        }
    }

    public static String toHexByte(int value) {
        // Masking with 255 makes negatives print as unsigned: -1 gives "0xFF".
        return "0x" + String.format("%02X", value & 255);
    }

    /**
     * Space-separated uppercase pairs: bytes 0x01 and (byte) 0xFF give "01 FF". Null or empty
     * input gives "".
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        StringBuilder hexString = new StringBuilder();
        for (int index = 0; index < bytes.length; ++index) {
            if (index > 0) {
                hexString.append(' ');
            }
            hexString.append(String.format("%02X", bytes[index] & 255));
        }
        return hexString.toString();
    }

    /**
     * A band needs seven bytes from offset: a little-endian 16-bit frequency, Q at +2, gain at +4
     * and filter type at +6. For example, E8 03 reads as 1000 Hz. Q values from 0.0977 up to 0.1
     * are raised to 0.1.
     */
    public static PeqBand decodePeqBand(int offset, byte[] response) {
        if (response == null || response.length <= offset + 6) {
            return null;
        }
        int freqInt = SpvCodecNative.readU16LE(response, offset);
        double q = SpvCodecNative.readQ88(response, offset + 2);
        double gain = SpvCodecNative.readQ88(response, offset + 4);
        int typeOrdinal = response[offset + 6] & 255;
        boolean validFreq = freqInt >= 20 && freqInt <= 20000;
        boolean validGain = gain >= -18.0 && gain <= 12.0;
        boolean validQ = q >= MIN_Q88_VALUE && q <= 10.0;
        boolean validType = typeOrdinal >= IirFilterType.LOW_SHELF.getValue() && typeOrdinal <= IirFilterType.HIGH_PASS.getValue();
        if (!validFreq || !validGain || !validQ || !validType) {
            return null;
        }
        return new PeqBand(freqInt, gain, q < 0.1 ? 0.1 : q, typeOrdinal);
    }

    /**
     * Uses the shared frame without taking the lock. Bytes 6 and 7 are written, as zero, only when
     * enableAno is set.
     */
    public final byte[] buildTimeoutPacket(int sleepMinutes, boolean enableAno) {
        ByteFrame buffer = resetPacket((byte) -128, (byte) 9);
        buffer.setByte(4, (byte) 0);
        buffer.setByte(5, (byte) sleepMinutes);
        if (enableAno) {
            byte enable = (byte) 0;
            buffer.setByte(6, enable);
            buffer.setByte(7, enable);
        }
        return SpvCodecNative.buildSpvPacket(buffer.data, buffer.length);
    }

    /**
     * Only the first length bytes are cleared, so every byte at or past length must already be
     * zero. The shared frame is returned, so a caller must finish with it before the next reset.
     */
    public final ByteFrame resetPacket(byte header, byte command) {
        ByteFrame buffer = this.packetBuffer;
        byte[] payload = buffer.data;
        int tail = buffer.length;
        Arrays.fill(payload, 0, tail, (byte) 0);
        buffer.length = 0;
        buffer.setByte(0, (byte) 75);
        buffer.setByte(1, header);
        buffer.setByte(2, command);
        return buffer;
    }

    /**
     * Reply layout: byte 0 is off-enabled, 1 off minutes, 2 standby-enabled and 3 standby minutes.
     * Only the value 1 counts as enabled. Fewer than four bytes is reported through
     * SpvErrors.report.
     */
    public final HashMap<String, Object> readPowerTimeout() {
        // A short reply returns null only if SpvErrors.report returns. The hex entries repeat each
        // byte as text, and payloadHex holds the whole payload.
        byte[] response = this.sendQuery((byte) 46);
        if (response.length < 4) {
            SpvErrors.report("Invalid SPV power timeout response");
            return null;
        }
        boolean powerOffEnabled = (response[0] & 255) == 1;
        int powerOffTimeout = response[1] & 255;
        boolean standbyEnabled = (response[2] & 255) == 1;
        int standbyTimeout = response[3] & 255;
        HashMap<String, Object> result = new HashMap<>();
        result.put("powerOffEnabled", powerOffEnabled);
        result.put("powerOffTimeout", powerOffTimeout);
        result.put("powerOffEnabledHex", toHexByte(response[0] & 255));
        result.put("powerOffTimeoutHex", toHexByte(powerOffTimeout));
        result.put("standbyEnabled", standbyEnabled);
        result.put("standbyTimeout", standbyTimeout);
        result.put("standbyEnabledHex", toHexByte(response[2] & 255));
        result.put("standbyTimeoutHex", toHexByte(standbyTimeout));
        result.put("payloadHex", toHexString(response));
        return result;
    }

    public final SpatialAudioState readSpatialAudio() {
        byte[] response = this.sendQuery((byte) 42);
        if (response.length < 2) {
            SpvErrors.report("Invalid SPV spatial audio response");
            return null;
        }
        // Byte 0 equal to 1 gives the boolean, and byte 1 is passed on as 0–255.
        return new SpatialAudioState((response[0] & 255) == 1, response[1] & 255);
    }

    /**
     * Returns the first payload byte as 0–255. An empty payload goes to
     * SpvErrors.report.
     */
    public final int queryResponseByte(byte command) {
        byte[] response = this.sendQuery(command);
        if (response.length < 1) {
            SpvErrors.report("Invalid SPV response for command 0x" + String.format("%02X", command & 255));
            return 0;
        }
        return response[0] & 255;
    }

    public final byte[] sendQuery(byte command) {
        ReentrantLock lock = this.lock;
        lock.lock();
        byte[] result;
        try {
            ByteFrame buffer = resetPacket((byte) -128, command);
            byte[] packet = SpvCodecNative.buildSpvPacket(buffer.data, buffer.length);
            byte[] response = this.transmitter.receiveSpvMessage(packet);
            // The reply must echo the command at byte 2; otherwise it counts as failed and throws.
            if (response == null || response.length < 4 || response[2] != command) {
                throw new RuntimeException("Failed to read SPV command 0x" + String.format("%02X", command & 255));
            }
            // Byte 3 holds the payload length; zero means "use the rest of the response".
            int payloadLength = response[3] & 255;
            if (payloadLength > 0) {
                // For a 10-byte reply, length 3 copies bytes 4–6, and length 20 is capped at 10,
                // copying 6 bytes. Early returns still unlock through finally.
                int endIndex = Math.min(response.length, payloadLength + 4);
                if (endIndex <= 4) {
                    return new byte[0];
                }
                result = new byte[endIndex - 4];
                System.arraycopy(response, 4, result, 0, result.length);
            } else {
                if (response.length <= 4) {
                    return new byte[0];
                }
                result = new byte[response.length - 4];
                System.arraycopy(response, 4, result, 0, result.length);
            }
        } finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * The send result is not checked, and the 100 ms pause happens after the lock is released.
     */
    public final void sendHandshake() {
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            ByteFrame buffer = resetPacket((byte) 1, (byte) 4);
            byte[] packet = SpvCodecNative.buildSpvPacket(buffer.data, buffer.length);
            transmitter.sendSpvMessage(packet);
        } finally {
            lock.unlock();
        }
        ThreadUtil.sleep(100);
    }

    /**
     * The caller builds the frame, and command appears only in the error message. The 30 ms pause
     * while the lock is held spaces out back-to-back writes.
     */
    public final void sendCommand(byte command, ByteFrame buffer) {
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            byte[] packet = SpvCodecNative.buildSpvPacket(buffer.data, buffer.length);
            boolean ok = this.transmitter.sendSpvMessage(packet);
            if (!ok) {
                throw new RuntimeException("Failed to write SPV command 0x" + String.format("%02X", command & 255));
            }
            ThreadUtil.sleep(30);
        } finally {
            lock.unlock();
        }
    }

    public final void setPowerTimeout(int offMinutes, int standbyMinutes, boolean offEnabled, boolean standbyEnabled) {
        if (offMinutes < 0 || offMinutes > 255) {
            Log2.i("SPV power timeout minutes must be between 0x00 and 0xFF");
            return;
        }
        if (standbyMinutes < 0 || standbyMinutes > 255) {
            Log2.i("SPV power timeout minutes must be between 0x00 and 0xFF");
            return;
        }
        // Three write-then-verify rounds. A failed write reports and stops at once, with no retry.
        // The lock is reentrant, so sendCommand can take it again while this loop holds it.
        for (int attempt = 0; attempt <= 2; ++attempt) {
            this.lock.lock();
            try {
                ByteFrame buffer = resetPacket((byte) 1, (byte) 46);
                buffer.setByte(4, (byte) (offEnabled ? 1 : 0));
                buffer.setByte(5, (byte) offMinutes);
                buffer.setByte(6, (byte) (standbyEnabled ? 1 : 0));
                buffer.setByte(7, (byte) standbyMinutes);
                try {
                    sendCommand((byte) 46, buffer);
                } catch (RuntimeException ex) {
                    ErrorReporter.report("Failed to set SPV power timeout", ex);
                    return;
                }
            } finally {
                this.lock.unlock();
            }
            ThreadUtil.sleep(50);
            // Read the values back to confirm the device applied them.
            boolean isVerified = false;
            try {
                // If readPowerTimeout returns null, getBoolean throws NullPointerException, which
                // the catch below logs as a failed read.
                HashMap<String, Object> readBack = readPowerTimeout();
                boolean gotOffEnabled = getBoolean("powerOffEnabled", readBack);
                int gotOffTimeout = getInt("powerOffTimeout", readBack);
                boolean gotStandbyEnabled = getBoolean("standbyEnabled", readBack);
                int gotStandbyTimeout = getInt("standbyTimeout", readBack);
                if (gotOffEnabled == offEnabled
                        && gotOffTimeout == offMinutes
                        && gotStandbyEnabled == standbyEnabled
                        && gotStandbyTimeout == standbyMinutes) {
                    isVerified = true;
                }
                if (!isVerified) {
                    Log.w(TAG, "SPV power timeout verification failed (attempt "
                            + (attempt + 1) + "/3): expected ["
                            + offEnabled + "," + offMinutes + ","
                            + standbyEnabled + "," + standbyMinutes
                            + "] got [" + gotOffEnabled + ","
                            + gotOffTimeout + "," + gotStandbyEnabled
                            + "," + gotStandbyTimeout + "]");
                }
            } catch (RuntimeException rex) {
                Log.w(TAG, "SPV power timeout verification read failed (attempt "
                        + (attempt + 1) + "): " + rex.getMessage());
            }
            if (isVerified) {
                return;
            }
            // The 100 ms pause comes only between rounds; after the third failure the error is
            // reported at once.
            if (attempt < 2) {
                ThreadUtil.sleep(100);
            }
        }
        SpvErrors.report("Failed to set SPV power timeout after 3 attempts");
    }

    public final boolean updateEqParamToReg(int leftMask, int rightMask) {
        byte[] packet;
        this.lock.lock();
        try {
            // Only building the packet holds the lock; the three sends below happen outside it.
            ByteFrame buffer = this.resetPacket((byte) 1, (byte) 10);
            buffer.setByte(4, (byte)0);
            buffer.setByte(5, (byte)0);
            buffer.setByte(6, (byte)leftMask);
            buffer.setByte(7, (byte)rightMask);
            packet = SpvCodecNative.buildSpvPacket(buffer.data, buffer.length);
        } finally {
            this.lock.unlock();
        }
        // The same packet is resent up to three times, with 100 ms between tries. The method
        // returns true on the first send that succeeds and false after three failures.
        for (int attempt = 0; attempt < 3; ++attempt) {
            if (this.transmitter.sendSpvMessage(packet)) {
                return true;
            }
            if (attempt < 2) {
                Log.w(TAG, "Failed to send UPDATE_EQ_PARAM_TO_REG for eqIndex 0, leftMask=" + toHexByte(leftMask) + ", rightMask=" + toHexByte(rightMask) + ", retry " + (attempt + 1) + "/3");
                ThreadUtil.sleep(100);
            }
        }
        return false;
    }
}
