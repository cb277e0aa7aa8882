package unnamed;

import android.util.Log;

import java.util.concurrent.Callable;

/**
 * One write of a whole frame to the dongle's OUT endpoint, run on the transmitter's executor.
 * kind 0 is a Jiu frame, 1 an SPV frame; attempt only labels the log.
 */
public final class SendTask implements Callable<Boolean> {
    public final UsbMessageTransmitter transmitter;
    public final byte[] message;
    public final int length;
    public final int attempt;
    public final int kind;

    public SendTask(UsbMessageTransmitter transmitter, byte[] message, int length, int attempt, int kind) {
        this.transmitter = transmitter;
        this.message = message;
        this.length = length;
        this.attempt = attempt;
        this.kind = kind;
    }

    @Override
    public Boolean call() {
        int sent = transmitter.connection.bulkTransfer(transmitter.endpointOut, message, length, 500);
        // Only a write of the whole frame counts.
        if (sent != length) {
            Log.w("UsbMessageTransmitter", (kind == 0 ? "[Jiu]" : "[SPV]") + " OUT transfer returned " + sent
                    + " of " + length + " (attempt " + (attempt + 1) + "/3)");
            return false;
        }
        return true;
    }
}
