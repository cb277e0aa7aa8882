package unnamed;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Owns the connected socket of an SppService: puts the service in state 2 and passes each read to
 * its handler as message 2. A read failure while it is still the service's thread drops the link
 * (state 0).
 */
public final class ConnectedThread extends Thread {
    public final SppService owner;
    public final BluetoothSocket socket;
    public final InputStream inputStream;
    public final OutputStream outputStream;

    public ConnectedThread(SppService owner, BluetoothSocket socket) {
        this.owner = owner;
        this.socket = socket;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = socket.getInputStream();
            out = socket.getOutputStream();
        } catch (IOException e) {
            // the read below fails and drops the link
        }
        this.inputStream = in;
        this.outputStream = out;
        owner.state = 2;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        while (true) {
            int count = -1;
            try {
                if (this.inputStream != null) {
                    count = this.inputStream.read(buffer);
                }
            } catch (IOException e) {
                // the link is gone
            }
            if (count < 0) {
                synchronized (this.owner) {
                    if (this.owner.connectedThread == this) {
                        this.owner.connectedThread = null;
                        this.owner.state = 0;
                        this.owner.notifyStateChanged();
                    }
                }
                return;
            }
            this.owner.handler.obtainMessage(2, count, -1, Arrays.copyOf(buffer, count)).sendToTarget();
        }
    }
}
