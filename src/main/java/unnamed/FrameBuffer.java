package unnamed;

import java.util.Arrays;

/**
 * Collects the AB probe's HID IN reports and cuts whole frames out of them: 0xAB, a length byte,
 * then that many bytes. Bytes before a 0xAB (such as report padding) are dropped.
 */
public final class FrameBuffer {
    public byte[] pending = new byte[0];

    /** The next whole frame, or null until enough bytes have arrived. */
    public byte[] nextFrame() {
        int start = 0;
        while (start < pending.length && pending[start] != (byte) 0xAB) {
            start++;
        }
        pending = Arrays.copyOfRange(pending, start, pending.length);
        if (pending.length < 2) {
            return null;
        }
        int total = (pending[1] & 0xFF) + 2;
        if (pending.length < total) {
            return null;
        }
        byte[] frame = Arrays.copyOf(pending, total);
        pending = Arrays.copyOfRange(pending, total, pending.length);
        return frame;
    }
}
