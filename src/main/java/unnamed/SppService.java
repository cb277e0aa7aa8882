package unnamed;

import android.os.Handler;

import java.util.UUID;

/**
 * State and threads of one serial-port link. state is 0 idle, 1 connecting, 2 connected; the
 * handler gets message 1 with the state in arg1 on each change, 2 with the bytes read and 3 with
 * the bytes written. Fields change only while the monitor is held.
 */
public final class SppService {
    /** The Serial Port Profile's service class. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final Handler handler;
    public int state;
    public BluetoothWorkerThread connectThread;
    public ConnectedThread connectedThread;

    public SppService(Handler handler) {
        this.handler = handler;
    }

    public synchronized void notifyStateChanged() {
        this.handler.obtainMessage(1, this.state, -1).sendToTarget();
    }
}
