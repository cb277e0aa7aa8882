package unnamed;

import android.util.Log;

/** A Comture frame written to the OUT endpoint on the transmitter's executor (kind 10). */
public final class SendRunnable implements Runnable {
    public final int kind;
    public final UsbMessageTransmitter transmitter;
    public final byte[] message;

    public SendRunnable(int kind, UsbMessageTransmitter transmitter, byte[] message) {
        this.kind = kind;
        this.transmitter = transmitter;
        this.message = message;
    }

    @Override
    public void run() {
        int sent = transmitter.connection.bulkTransfer(transmitter.endpointOut, message, message.length, 500);
        if (sent != message.length) {
            Log.w("UsbMessageTransmitter", "[Comture] OUT transfer returned " + sent + " of " + message.length);
        }
    }
}
