package unnamed;

import java.util.function.Supplier;

/**
 * Makes a thread's receive buffer for the transmitter: one 64-byte HID report (kind 1 Comture,
 * kind 2 Jiu).
 */
public final class ThreadFactoryImpl implements Supplier<byte[]> {
    public final int kind;

    public ThreadFactoryImpl(int kind) {
        this.kind = kind;
    }

    @Override
    public byte[] get() {
        return new byte[64];
    }
}
