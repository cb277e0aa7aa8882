package unnamed;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Sends a Jiu read request and reads the reply from the IN endpoint: the bytes read, or
 * JIU_NO_RESPONSE when the write fails or nothing arrives within 500 ms. kind is 1 for a read.
 */
public final class JiuReceiveTask implements Callable<byte[]> {
    public final UsbMessageTransmitter transmitter;
    public final byte[] request;
    public final byte[] buffer;
    public final int kind;

    public JiuReceiveTask(UsbMessageTransmitter transmitter, byte[] request, byte[] buffer, int kind) {
        this.transmitter = transmitter;
        this.request = request;
        this.buffer = buffer;
        this.kind = kind;
    }

    @Override
    public byte[] call() {
        if (transmitter.connection.bulkTransfer(transmitter.endpointOut, request, request.length, 500) != request.length) {
            return UsbMessageTransmitter.JIU_NO_RESPONSE.clone();
        }
        int received = transmitter.connection.bulkTransfer(transmitter.endpointIn, buffer, buffer.length, 500);
        if (received <= 0) {
            return UsbMessageTransmitter.JIU_NO_RESPONSE.clone();
        }
        return Arrays.copyOf(buffer, received);
    }
}
