package unnamed;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * One read of a Comture DAC reply from the IN endpoint into the caller's buffer; the bytes read,
 * or RECEIVE_FAILED when nothing arrives within 500 ms. kind is 1 for the Comture read.
 */
public final class ReceiveTask implements Callable<byte[]> {
    public final int kind;
    public final UsbMessageTransmitter transmitter;
    public final byte[] buffer;

    public ReceiveTask(int kind, UsbMessageTransmitter transmitter, byte[] buffer) {
        this.kind = kind;
        this.transmitter = transmitter;
        this.buffer = buffer;
    }

    @Override
    public byte[] call() {
        int received = transmitter.connection.bulkTransfer(transmitter.endpointIn, buffer, buffer.length, 500);
        if (received <= 0) {
            return UsbMessageTransmitter.RECEIVE_FAILED.clone();
        }
        return Arrays.copyOf(buffer, received);
    }
}
