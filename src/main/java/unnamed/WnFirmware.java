package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The WN firmware that WNOtaManager reads from an update file: the OTA section (a bytes in k, c
 * frames of 512 bytes, i once read) and the RNE section (b bytes in l, d frames, j once read).
 * f() cuts it into the frames that carry it to the earbud.
 */
public final class WnFirmware {
    // Frames: command byte, 16-bit argument, 16-bit payload length (little endian), payload.
    private static final byte HANDSHAKE = 0x01;
    private static final byte DATA = 0x02;
    private static final byte END = 0x03;
    private static final int FRAME_SIZE = 512;

    public static int a;
    public static int b;
    public static int c;
    public static int d;
    public static boolean i;
    public static boolean j;
    public static byte[] k;
    public static byte[] l;

    private WnFirmware() {
    }

    /**
     * The handshake (argument: the number of data frames; payload: both section sizes, 32-bit),
     * one data frame for each 512 bytes of the OTA then the RNE section (argument: its index), and
     * the end frame. None before a file has been read.
     */
    public static Frames f() {
        Frames frames = new Frames();
        if (!i) {
            return frames;
        }
        byte[] rne = j ? l : new byte[0];
        byte[] sizes = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(a).putInt(rne.length).array();
        frames.b.add(frame(HANDSHAKE, c + (j ? d : 0), sizes));
        int index = 0;
        for (byte[] section : new byte[][] {k, rne}) {
            for (int start = 0; start < section.length; start += FRAME_SIZE) {
                frames.b.add(frame(DATA, index++, Arrays.copyOfRange(section, start, Math.min(section.length, start + FRAME_SIZE))));
            }
        }
        frames.b.add(frame(END, 0, new byte[0]));
        return frames;
    }

    private static byte[] frame(byte command, int argument, byte[] payload) {
        return ByteBuffer.allocate(5 + payload.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(command).putShort((short) argument).putShort((short) payload.length).put(payload).array();
    }

    /** The frames of one update, in the order they are sent. */
    public static final class Frames {
        public final ArrayList<byte[]> b = new ArrayList<>();
    }
}
