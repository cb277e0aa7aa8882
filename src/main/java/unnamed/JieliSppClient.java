package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/** The SPP link of a Jieli OTA manager: one RFCOMM socket, read on a thread of its own. */
public final class JieliSppClient {
    private static final String TAG = "JieliSppClient";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    public volatile BluetoothDevice connectedDevice;
    private final JieliConnection.LinkListener listener;
    private volatile BluetoothSocket socket;
    private volatile OutputStream output;
    /** The thread of the wanted link; any other gives up its socket. */
    private volatile Thread linkThread;

    public JieliSppClient(JieliConnection.LinkListener listener) {
        this.listener = listener;
    }

    /** Connects on a new thread, dropping any earlier socket; the listener hears how it went. */
    public synchronized void connect(BluetoothDevice device) {
        disconnect();
        Thread thread = new Thread(() -> run(device), TAG);
        thread.setDaemon(true);
        linkThread = thread;
        thread.start();
    }

    public boolean write(byte[] data) {
        OutputStream out = output;
        if (out == null) {
            return false;
        }
        try {
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "write failed: " + e.getMessage());
            return false;
        }
    }

    public synchronized void disconnect() {
        BluetoothSocket current = socket;
        linkThread = null;
        socket = null;
        output = null;
        connectedDevice = null;
        close(current);
    }

    private static void close(BluetoothSocket closing) {
        if (closing != null) {
            try {
                closing.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void run(BluetoothDevice device) {
        BluetoothSocket created = null;
        InputStream input;
        try {
            created = device.createRfcommSocketToServiceRecord(SPP_UUID);
            created.connect();
            input = created.getInputStream();
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "connect " + device.getAddress() + " failed: " + e.getMessage());
            close(created);
            if (linkThread == Thread.currentThread()) {
                linkThread = null;
                listener.onLinkFailed(device);
            }
            return;
        }
        synchronized (this) {
            if (linkThread != Thread.currentThread()) {
                close(created);
                return;
            }
            socket = created;
            try {
                output = created.getOutputStream();
            } catch (IOException e) {
                output = null;
            }
            connectedDevice = device;
        }
        listener.onLinkConnected(device);
        byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = input.read(buffer)) > 0) {
                byte[] chunk = new byte[n];
                System.arraycopy(buffer, 0, chunk, 0, n);
                listener.onLinkData(chunk);
            }
        } catch (IOException e) {
            Log.d(TAG, "link closed: " + e.getMessage());
        }
        if (socket == created) {
            disconnect();
            listener.onLinkLost(device);
        }
    }
}
