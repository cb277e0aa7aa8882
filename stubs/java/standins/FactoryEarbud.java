/*
 * Device stand-in for an earbud on the factory test bench: over RFCOMM it answers the app's SN
 * frames (55 AA 43 58 57, 00, data length, TLV type/length/value, CRC-16/ARC; all little-endian),
 * keeping the serial number it is given, and acknowledges the microphone commands
 * (09 0B 01 CC 55 ...), keeping the microphone mode last chosen.
 */
package standins;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class FactoryEarbud extends RfcommDevice {
    private static final byte[] HEADER = {0x55, (byte) 0xAA, 0x43, 0x58, 0x57};
    private static final int TYPE_SET_SN = 21;
    private static final int TYPE_GET_SN = 22;
    private static final int SN_LENGTH = 20;
    private static final int MIC_COMMAND_LENGTH = 10;
    /** The acknowledgement of every microphone command; byte 2, which the app does not read, is 01. */
    private static final byte[] MIC_ACK = {0x09, 0x0B, 0x01, (byte) 0xCC, 0x55, 0x30, 0x37, 0x01, 0x00, 0x00};

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    /** A fresh earbud has no SN: its 20 bytes are all FF. */
    private volatile byte[] sn = filled((byte) 0xFF);
    /** Byte 7 of the last microphone command (01 main, 03 default call, 06 feed-forward, 07 feedback), 0 before any. */
    private volatile int micMode;

    public FactoryEarbud(String address, String name) {
        super(address, name);
    }

    public int micMode() {
        return micMode;
    }

    @Override
    protected void onReceive(byte[] data) {
        pending.write(data, 0, data.length);
        byte[] buffer = pending.toByteArray();
        int start = 0;
        while (start < buffer.length) {
            int used = answer(buffer, start);
            if (used < 0) {
                break; // a frame still arriving
            }
            start += used;
        }
        pending.reset();
        pending.write(buffer, start, buffer.length - start);
    }

    /** Answers the frame at start; returns the bytes it took (1 for a stray byte), or -1 when incomplete. */
    private int answer(byte[] buffer, int start) {
        int left = buffer.length - start;
        if (startsWith(buffer, start, HEADER)) {
            if (left < HEADER.length + 3) {
                return -1;
            }
            int dataLength = u16(buffer, start + HEADER.length + 1);
            int frameLength = HEADER.length + 3 + dataLength + 2;
            if (left < frameLength) {
                return -1;
            }
            int crcAt = start + frameLength - 2;
            if (u16(buffer, crcAt) == crc16(buffer, start, frameLength - 2) && dataLength >= 4) {
                int tlv = start + HEADER.length + 3;
                int type = u16(buffer, tlv);
                int valueLength = u16(buffer, tlv + 2);
                if (type == TYPE_GET_SN) {
                    send(snFrame(TYPE_GET_SN));
                } else if (type == TYPE_SET_SN && valueLength == SN_LENGTH && 4 + valueLength <= dataLength) {
                    sn = Arrays.copyOfRange(buffer, tlv + 4, tlv + 4 + SN_LENGTH);
                    send(snFrame(TYPE_SET_SN));
                }
            }
            return frameLength;
        }
        if ((buffer[start] & 0xFF) == 0x09) {
            if (left < MIC_COMMAND_LENGTH) {
                return -1;
            }
            if ((buffer[start + 1] & 0xFF) == 0x0B && (buffer[start + 3] & 0xFF) == 0xCC && (buffer[start + 4] & 0xFF) == 0x55) {
                micMode = buffer[start + 7] & 0xFF;
                send(MIC_ACK);
            }
            return MIC_COMMAND_LENGTH;
        }
        return 1;
    }

    private byte[] snFrame(int type) {
        byte[] value = sn;
        int dataLength = 4 + value.length;
        byte[] frame = new byte[HEADER.length + 3 + dataLength + 2];
        System.arraycopy(HEADER, 0, frame, 0, HEADER.length);
        putU16(frame, HEADER.length + 1, dataLength);
        putU16(frame, HEADER.length + 3, type);
        putU16(frame, HEADER.length + 5, value.length);
        System.arraycopy(value, 0, frame, HEADER.length + 7, value.length);
        putU16(frame, frame.length - 2, crc16(frame, 0, frame.length - 2));
        return frame;
    }

    /** CRC-16/ARC: reflected polynomial 0xA001, initial value 0. */
    private static int crc16(byte[] bytes, int offset, int length) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc & 0xFFFF;
    }

    private static boolean startsWith(byte[] buffer, int start, byte[] prefix) {
        if (buffer.length - start < prefix.length) {
            return buffer.length > start && buffer[start] == prefix[0]
                    && Arrays.equals(Arrays.copyOfRange(buffer, start, buffer.length), Arrays.copyOf(prefix, buffer.length - start));
        }
        return Arrays.equals(Arrays.copyOfRange(buffer, start, start + prefix.length), prefix);
    }

    private static int u16(byte[] bytes, int at) {
        return (bytes[at] & 0xFF) | (bytes[at + 1] & 0xFF) << 8;
    }

    private static void putU16(byte[] bytes, int at, int value) {
        bytes[at] = (byte) value;
        bytes[at + 1] = (byte) (value >> 8);
    }

    private static byte[] filled(byte value) {
        byte[] bytes = new byte[SN_LENGTH];
        Arrays.fill(bytes, value);
        return bytes;
    }
}
