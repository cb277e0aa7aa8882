package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The WN firmware that WNOtaManager reads from an update file: the OTA section (otaSize bytes in
 * ota, otaFrames frames of 512 bytes, otaRead once read) and the RNE section (rneSize bytes in rne,
 * rneFrames frames, rneRead once read). frames() cuts it into the frames that carry it to the
 * earbud.
 */
public final class WnFirmware {
    // Frames: command byte, 16-bit argument, 16-bit payload length (little endian), payload.
    private static final byte HANDSHAKE = 0x01;
    private static final byte DATA = 0x02;
    private static final byte END = 0x03;
    private static final int FRAME_SIZE = 512;

    public static int otaSize;
    public static int rneSize;
    public static int otaFrames;
    public static int rneFrames;
    public static boolean otaRead;
    public static boolean rneRead;
    public static byte[] ota;
    public static byte[] rne;

    private WnFirmware() {
    }

    /**
     * The handshake (argument: the number of data frames; payload: both section sizes, 32-bit),
     * one data frame for each 512 bytes of the OTA then the RNE section (argument: its index), and
     * the end frame. None before a file has been read.
     */
    public static Frames frames() {
        Frames frames = new Frames();
        if (!otaRead) {
            return frames;
        }
        byte[] rneSection = rneRead ? rne : new byte[0];
        byte[] sizes = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(otaSize).putInt(rneSection.length).array();
        frames.list.add(frame(HANDSHAKE, otaFrames + (rneRead ? rneFrames : 0), sizes));
        int index = 0;
        for (byte[] section : new byte[][] {ota, rneSection}) {
            for (int start = 0; start < section.length; start += FRAME_SIZE) {
                frames.list.add(frame(DATA, index++, Arrays.copyOfRange(section, start, Math.min(section.length, start + FRAME_SIZE))));
            }
        }
        frames.list.add(frame(END, 0, new byte[0]));
        return frames;
    }

    private static byte[] frame(byte command, int argument, byte[] payload) {
        return ByteBuffer.allocate(5 + payload.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(command).putShort((short) argument).putShort((short) payload.length).put(payload).array();
    }

    /** The frames of one update, in the order they are sent. */
    public static final class Frames {
        public final ArrayList<byte[]> list = new ArrayList<>();
    }
}
