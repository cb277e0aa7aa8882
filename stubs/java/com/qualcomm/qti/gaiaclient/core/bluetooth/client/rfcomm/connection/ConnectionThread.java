// Stands in for the GAIA client SDK's RFCOMM connection thread (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.bluetooth.client.rfcomm.connection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;
import java.util.function.Consumer;

/** Opens an RFCOMM socket to the device's GAIA service; hands on the socket, or null on failure. */
public final class ConnectionThread extends Thread {
    private final BluetoothDevice device;
    private final UUID service;
    private final Consumer<BluetoothSocket> onResult;
    private volatile BluetoothSocket socket;
    private volatile boolean cancelled;

    public ConnectionThread(BluetoothDevice device, UUID service, Consumer<BluetoothSocket> onResult) {
        super("gaia-rfcomm-connection");
        setDaemon(true);
        this.device = device;
        this.service = service;
        this.onResult = onResult;
    }

    @Override
    public void run() {
        connect(this);
    }

    /** Stops the attempt: the socket is closed and nothing is handed on. */
    public void cancel() {
        cancelled = true;
        close(socket);
    }

    /** The connecting work. */
    @SuppressLint("MissingPermission")
    public static void connect(ConnectionThread thread) {
        BluetoothSocket socket = null;
        try {
            socket = thread.device.createRfcommSocketToServiceRecord(thread.service);
            thread.socket = socket;
            socket.connect();
        } catch (IOException | SecurityException e) {
            close(socket);
            socket = null;
        }
        if (thread.cancelled) {
            close(socket);
            return;
        }
        thread.onResult.accept(socket);
    }

    private static void close(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
