// Stands in for the GAIA client SDK's packet reader (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.core.transport;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Turns what a transport receives into GAIA packets and hands each one to the listener, on the
 * reader's own thread so that the transport's receiving thread goes straight back to reading.
 */
public abstract class GaiaReader {
    private final Consumer<byte[]> listener;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "gaia-reader");
        thread.setDaemon(true);
        return thread;
    });

    protected GaiaReader(Consumer<byte[]> listener) {
        this.listener = listener;
    }

    /** Called by the transport with the bytes it received. */
    public abstract void receive(byte[] data);

    public void release() {
        executor.shutdownNow();
    }

    protected final void post(Runnable task) {
        if (!executor.isShutdown()) {
            executor.execute(task);
        }
    }

    protected final void onPacket(byte[] packet) {
        listener.accept(packet);
    }

    /**
     * GATT delivers one whole packet per notification.
     */
    public static final class LeGatt extends GaiaReader {
        public LeGatt(Consumer<byte[]> listener) {
            super(listener);
        }

        @Override
        public void receive(byte[] data) {
            post(() -> readPackets(this, data));
        }

        /** The reader thread's work for one notification. */
        public static void readPackets(LeGatt reader, byte[] data) {
            reader.onPacket(data);
        }
    }

    /**
     * RFCOMM is a byte stream, so packets travel in frames: a start byte, the frame version, the
     * packet's length on 2 bytes (big-endian), then the packet. The frame bytes are chosen for this
     * client and shared with the earbud stand-in; bytes before a start byte, or frames of another
     * version, are skipped.
     */
    public static final class Rfcomm extends GaiaReader {
        public static final int START_OF_FRAME = 0xFF;
        public static final int VERSION = 0x03;
        public static final int HEADER_LENGTH = 4;
        public static final int MAX_PACKET_LENGTH = 0xFFFF;

        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        public Rfcomm(Consumer<byte[]> listener) {
            super(listener);
        }

        /** One packet framed for the link. */
        public static byte[] frame(byte[] packet) {
            if (packet.length > MAX_PACKET_LENGTH) {
                throw new IllegalArgumentException("packet of " + packet.length + " bytes does not fit a frame");
            }
            byte[] frame = new byte[HEADER_LENGTH + packet.length];
            frame[0] = (byte) START_OF_FRAME;
            frame[1] = (byte) VERSION;
            frame[2] = (byte) (packet.length >> 8);
            frame[3] = (byte) packet.length;
            System.arraycopy(packet, 0, frame, HEADER_LENGTH, packet.length);
            return frame;
        }

        @Override
        public void receive(byte[] data) {
            post(() -> readPackets(this, data));
        }

        /** The reader thread's work for one received chunk: adds it and takes out every whole frame. */
        public static void readPackets(Rfcomm reader, byte[] data) {
            reader.buffer.write(data, 0, data.length);
            byte[] bytes = reader.buffer.toByteArray();
            int start = 0;
            while (bytes.length - start >= HEADER_LENGTH) {
                if ((bytes[start] & 0xFF) != START_OF_FRAME || (bytes[start + 1] & 0xFF) != VERSION) {
                    start++;
                    continue;
                }
                int length = (bytes[start + 2] & 0xFF) << 8 | (bytes[start + 3] & 0xFF);
                if (bytes.length - start < HEADER_LENGTH + length) {
                    break;
                }
                byte[] packet = new byte[length];
                System.arraycopy(bytes, start + HEADER_LENGTH, packet, 0, length);
                start += HEADER_LENGTH + length;
                reader.onPacket(packet);
            }
            reader.buffer.reset();
            reader.buffer.write(bytes, start, bytes.length - start);
        }
    }
}
