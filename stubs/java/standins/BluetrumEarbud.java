/*
 * Device stand-in, not a device: a Bluetrum earbud taking a firmware update over SPP. On the
 * identification it sends its info (version, channel, TWS and send-flow flags); it answers get-info
 * (its version; for the four MD5 bytes of an image, where to start, the block size, the packet size
 * and whether it takes the image), takes each block it asks for, can pause and resume, and ends
 * with done once the bytes received carry the announced MD5, keeping them as its image. An image
 * with the MD5 of the one it keeps is refused.
 */
package standins;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class BluetrumEarbud extends RfcommDevice {
    /** The firmware version, 1.2.3.4 as four hex digits. */
    public static final int VERSION = 0x1234;
    /** The image the earbud holds before any update. */
    public static final byte[] FACTORY_IMAGE = {0x42, 0x54, 0x46, 0x57, 0x01, 0x00, 0x00, 0x00};
    /** Channel flag and TWS-link flag (16 bits each), and the flag that lets the app send on. */
    public static final int CHANNEL = 1;
    public static final int TWS = 1;
    public static final int SEND_FLOW = 1;
    /** The block the earbud asks for at a time, and the largest packet it takes. */
    public static final int BLOCK_SIZE = 512;
    public static final int PACKET_SIZE = 128;

    private static final byte[] IDENTIFICATION = {(byte) 0xCC, (byte) 0xAA, 0x55, (byte) 0xEE, 0x12, 0x19, (byte) 0xE4};

    private byte[] image = FACTORY_IMAGE.clone();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private byte[] received = new byte[0];
    private int confirmed;
    private byte[] offeredMd5;
    private int blockStart;
    private int blockLength;
    private int blockFilled = -1;
    private int lastSeq;
    private boolean paused;

    public BluetrumEarbud(String address, String name) {
        super(address, name);
    }

    /** The image the earbud keeps: the factory one, or the last one it took whole. */
    public synchronized byte[] image() {
        return image.clone();
    }

    /** As a user's call would: the earbud stops taking data, and tells the app. */
    public synchronized void pause() {
        paused = true;
        blockFilled = -1;
        pending.reset();
        send(new byte[] {(byte) 0x90, (byte) lastSeq, (byte) 0xFD});
    }

    /** The earbud takes data again, from the end of the last block it took whole. */
    public synchronized void resume() {
        paused = false;
        pending.reset();
        send(new byte[] {(byte) 0x90, (byte) lastSeq, (byte) 0xFE});
    }

    @Override
    protected synchronized void onReceive(byte[] data) {
        if (paused) {
            return;
        }
        pending.write(data, 0, data.length);
        byte[] bytes = pending.toByteArray();
        int used = 0;
        int size;
        while ((size = packetSize(bytes, used)) > 0 && used + size <= bytes.length) {
            handle(Arrays.copyOfRange(bytes, used, used + size));
            used += size;
        }
        pending.reset();
        pending.write(bytes, used, bytes.length - used);
    }

    /** The length of the packet at offset, as the earbud knows it from its block; 0 while unknown. */
    private int packetSize(byte[] bytes, int offset) {
        if (bytes.length - offset < 3) {
            return 0;
        }
        int remaining = blockLength - blockFilled;
        switch (bytes[offset] & 0xFF) {
            case 0xCC:
                return IDENTIFICATION.length;
            case 0x91:
                return bytes[offset + 2] == 1 ? 3 : 9;
            case 0xA0:
                if (bytes.length - offset < 10) {
                    return 0;
                }
                int length = readInt(bytes, offset + 6);
                return 10 + Math.min(length, PACKET_SIZE - 10);
            case 0x20:
                return 2 + Math.min(remaining, PACKET_SIZE - 2);
            default:
                return bytes.length - offset;
        }
    }

    private void handle(byte[] packet) {
        int command = packet[0] & 0xFF;
        if (command == 0xCC) {
            send(new byte[] {(byte) 0x92, 0, 1, 2, (byte) VERSION, (byte) (VERSION >> 8), 3, 2, (byte) CHANNEL, 0,
                    4, 2, (byte) TWS, 0, 6, 1, (byte) SEND_FLOW});
            return;
        }
        byte seq = packet[1];
        lastSeq = seq;
        if (command == 0x91 && packet[2] == 1) {
            send(new byte[] {(byte) 0x91, seq, 1, (byte) VERSION, (byte) (VERSION >> 8)});
        } else if (command == 0x91) {
            byte[] md5 = Arrays.copyOfRange(packet, 5, 9);
            if (offeredMd5 == null || !Arrays.equals(md5, offeredMd5)) {
                confirmed = 0;
                received = new byte[0];
            }
            offeredMd5 = md5;
            boolean takes = !Arrays.equals(md5, md5Of(image, image.length));
            byte[] reply = new byte[14];
            reply[0] = (byte) 0x91;
            reply[1] = seq;
            reply[2] = 2;
            writeInt(reply, 3, confirmed);
            writeInt(reply, 7, BLOCK_SIZE);
            reply[11] = (byte) PACKET_SIZE;
            reply[12] = (byte) (PACKET_SIZE >> 8);
            reply[13] = (byte) (takes ? 1 : 0);
            send(reply);
        } else if (command == 0xA0) {
            blockStart = readInt(packet, 2);
            blockLength = readInt(packet, 6);
            blockFilled = 0;
            take(packet, 10, seq);
        } else if (command == 0x20 && blockFilled >= 0) {
            take(packet, 2, seq);
        }
    }

    private void take(byte[] packet, int from, byte seq) {
        int count = packet.length - from;
        int end = blockStart + blockFilled + count;
        if (received.length < end) {
            received = Arrays.copyOf(received, end);
        }
        System.arraycopy(packet, from, received, blockStart + blockFilled, count);
        blockFilled += count;
        if (blockFilled < blockLength) {
            return;
        }
        blockFilled = -1;
        confirmed = blockStart + blockLength;
        if (Arrays.equals(md5Of(received, confirmed), offeredMd5)) {
            image = Arrays.copyOf(received, confirmed);
            FirmwareTaken.report("bluetrum", address, image);
            offeredMd5 = null;
            send(new byte[] {(byte) 0x90, seq, (byte) 0xFF});
        } else if (blockLength < BLOCK_SIZE) {
            // the last block, and the image does not carry the MD5 it was offered with: CRC error
            send(new byte[] {(byte) 0x90, seq, 11});
        } else {
            send(new byte[] {(byte) 0x90, seq, 3});
        }
    }

    private static byte[] md5Of(byte[] data, int length) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data, 0, length);
            return Arrays.copyOf(digest.digest(), 4);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int readInt(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8 | (bytes[offset + 2] & 0xFF) << 16
                | (bytes[offset + 3] & 0xFF) << 24;
    }

    private static void writeInt(byte[] bytes, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            bytes[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
