/*
 * Client for a Bluetooth SPP link to one device. connect creates a new SppService and starts a
 * worker thread to open the socket, write sends bytes over the connected stream, and disconnect
 * closes whatever sockets the service holds. Every change to the service's threads and state
 * happens inside synchronized(service), and a notifyStateChanged call follows it.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public final class SppClient implements BluetrumManager {
    /**
     * Callback for the Handler that each new SppService receives, so it processes that service's
     * messages.
     */
    public final MessageHandlerCallback timeoutTask;
    public ChannelCallback callback;
    public final android.bluetooth.BluetoothDevice device;
    public final Handler mainHandler;
    public SppService sppService;
    public boolean active;

    public SppClient(BluetoothDevice device) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.timeoutTask = new MessageHandlerCallback(this, 3);
        this.device = device;
        this.active = false;
    }


    /**
     * With no service it only clears active and callback. Otherwise it also drops every pending
     * main-handler message, closes both sockets and discards the service.
     */
    public void disconnect() {
        if (sppService != null) {
            this.callback = null;
            this.active = false;
            this.mainHandler.removeCallbacksAndMessages(null);
            SppService service = sppService;
            synchronized (service) {
                BluetoothWorkerThread connectThread = service.connectThread;
                if (connectThread != null) {
                    try {
                        if (connectThread.socketOrServices != null) {
                            ((BluetoothSocket) connectThread.socketOrServices).close();
                        }
                    } catch (IOException e) {
                        // closing failures are ignored
                    }
                    service.connectThread = null;
                }
                ConnectedThread connectedThread = service.connectedThread;
                if (connectedThread != null) {
                    try {
                        connectedThread.socket.close();
                    } catch (IOException e) {
                        // closing failures are ignored
                    }
                    service.connectedThread = null;
                }
                // State 0 with both threads cleared; notifyStateChanged then reports the change.
                service.state = 0;
                service.notifyStateChanged();
            }
            sppService = null;
        }
        this.active = false;
        this.callback = null;
    }

    public void connect() {
        // Builds a new service and clears any connect or connected thread it holds before starting
        // a BluetoothWorkerThread for the device and notifying listeners.
        SppService service = new SppService(new Handler(timeoutTask));
        sppService = service;
        synchronized (service) {
            // A pending connect socket is closed only in state 1.
            if (service.state == 1) {
                BluetoothWorkerThread connectThread = service.connectThread;
                if (connectThread != null) {
                    try {
                        ((BluetoothSocket) connectThread.socketOrServices).close();
                    } catch (IOException e) {
                        // closing failures are ignored
                    }
                    service.connectThread = null;
                }
            }
            ConnectedThread connectedThread = service.connectedThread;
            if (connectedThread != null) {
                try {
                    connectedThread.socket.close();
                } catch (IOException e) {
                    // closing failures are ignored
                }
                service.connectedThread = null;
            }
            (service.connectThread = new BluetoothWorkerThread(service, device)).start();
            service.notifyStateChanged();
        }
    }

    /**
     * Data is sent only while the service is in state 2. Null or empty arrays are logged and
     * skipped, and an IOException is logged without being rethrown.
     */
    public void write(byte[] data) {
        SppService service = sppService;
        if (service == null) {
            Log.e("ca4", "send: sppService is null, cannot send data");
            return;
        }

        ConnectedThread r;
        synchronized (service) {
            if (service.state != 2) {
                return;
            }
            // Only the thread lookup holds the service lock; the stream write below runs outside
            // it.
            r = service.connectedThread;
        }

        OutputStream out = r.outputStream;
        byte[] buffer = data;

        // Validate buffer before writing
        if (buffer == null || buffer.length == 0) {
            Log.w("BluetoothSppService", "Attempted to write null or empty buffer");
            return;
        }

        try {
            // Log buffer details for debugging
            Log.d("BluetoothSppService", "Writing " + buffer.length + " bytes to output stream");

            out.write(buffer);
            out.flush();

            Log.d("BluetoothSppService", "Successfully wrote and flushed " + buffer.length + " bytes");

            // Message 3, carrying the written array, is sent to the service handler only after the
            // write and flush succeed.
            Message msg = r.owner.handler
                    .obtainMessage(3, -1, -1, buffer);
            msg.sendToTarget();
        } catch (IOException e) {
            Log.e("BluetoothSppService", "Failed to write data (length: " + buffer.length + "): " + e.getMessage(), e);
        }
    }
}
