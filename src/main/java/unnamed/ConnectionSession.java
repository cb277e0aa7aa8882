package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One vendor link. An SPP link is an RFCOMM socket: what the app sends goes out through a queue,
 * tagged with the name of the client that sent it, and what comes back is cut into RACE frames
 * (4-byte header whose bytes 2-3 are the little-endian length of the rest) and handed to the stage
 * callbacks. The GATT transport stays out of the build, so an LE link fails to open (1032).
 */
public final class ConnectionSession {
    public static final int CONNECTED = 1012;
    public static final int DISCONNECTED = 1022;
    public static final int NO_DEVICE = 1031;
    public static final int OPEN_FAILED = 1032;
    public static final int LINK_LOST = 1033;

    public final ConnectionManager manager;
    public final ConnectionHandler params;
    public boolean reconnect = true;
    private final LinkedHashMap<String, ConnectionListener> connectListeners = new LinkedHashMap<>();
    private final LinkedHashMap<String, StageListener> stageCallbacks = new LinkedHashMap<>();
    private final LinkedBlockingQueue<Object[]> outgoing = new LinkedBlockingQueue<>();
    private volatile BluetoothSocket socket;
    private volatile boolean connected;
    private volatile boolean opening;
    private volatile boolean closing;
    private volatile String name = "";

    public ConnectionSession(ConnectionManager manager, ConnectionHandler params) {
        this.manager = manager;
        this.params = params;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public boolean isOpening() {
        return this.opening;
    }

    public void registerConnectListener(String tag, ConnectionListener listener) {
        synchronized (this.connectListeners) {
            this.connectListeners.put(tag, listener);
        }
    }

    public void registerStageCallback(String tag, StageListener callback) {
        synchronized (this.stageCallbacks) {
            this.stageCallbacks.put(tag, callback);
        }
    }

    /** The client whose packets are sent from now on. */
    public void setName(String name) {
        this.name = name;
    }

    /** Drops what the named client queued and is not sent yet. */
    public void releaseTag(String tag) {
        Iterator<Object[]> iterator = this.outgoing.iterator();
        while (iterator.hasNext()) {
            if (tag.equals(iterator.next()[0])) {
                iterator.remove();
            }
        }
    }

    public void send(byte[] packet) {
        this.outgoing.offer(new Object[] {this.name, packet});
    }

    /** Opens the link on its own thread; an open link reports itself connected again. */
    public synchronized void open() {
        if (this.connected) {
            report(CONNECTED);
            return;
        }
        if (this.opening) {
            return;
        }
        this.opening = true;
        this.closing = false;
        Thread thread = new Thread(this::run, "AirohaLink-" + this.params.address);
        thread.setDaemon(true);
        thread.start();
    }

    public void close() {
        this.closing = true;
        BluetoothSocket current = this.socket;
        if (current == null) {
            return;
        }
        try {
            current.close();
        } catch (IOException e) {
            this.manager.logger.e(e);
        }
    }

    private void run() {
        BluetoothSocket opened;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(this.params.address)) {
                this.opening = false;
                report(NO_DEVICE);
                return;
            }
            if (this.params.transportType != TransportType.SPP) {
                throw new IOException("no GATT transport for " + this.params.address);
            }
            opened = adapter.getRemoteDevice(this.params.address)
                    .createRfcommSocketToServiceRecord(((SppConnectionParams) this.params).uuid);
            try {
                opened.connect();
            } catch (IOException | SecurityException e) {
                closeSocket(opened);
                throw e;
            }
        } catch (IOException | SecurityException e) {
            this.manager.logger.e("AirohaSPP", "error = " + e.getMessage());
            this.opening = false;
            report(OPEN_FAILED);
            return;
        }
        this.socket = opened;
        if (this.closing) {
            this.socket = null;
            closeSocket(opened);
            this.opening = false;
            report(DISCONNECTED);
            return;
        }
        this.connected = true;
        this.opening = false;
        Thread writer = new Thread(() -> write(opened), "AirohaLinkTx-" + this.params.address);
        writer.setDaemon(true);
        writer.start();
        report(CONNECTED);
        read(opened);
    }

    private void write(BluetoothSocket opened) {
        try {
            OutputStream out = opened.getOutputStream();
            while (this.socket == opened) {
                Object[] next = this.outgoing.take();
                out.write((byte[]) next[1]);
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            this.manager.logger.d("AirohaSPP", "state = writer stopped: " + e.getMessage());
        }
    }

    private void read(BluetoothSocket opened) {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            InputStream in = opened.getInputStream();
            int count;
            while ((count = in.read(buffer)) >= 0) {
                pending.write(buffer, 0, count);
                byte[] bytes = pending.toByteArray();
                int start = 0;
                while (bytes.length - start >= 4) {
                    int frameLength = 4 + ((bytes[start + 2] & 0xFF) | (bytes[start + 3] & 0xFF) << 8);
                    if (bytes.length - start < frameLength) {
                        break;
                    }
                    deliver(Arrays.copyOfRange(bytes, start, start + frameLength));
                    start += frameLength;
                }
                pending.reset();
                pending.write(bytes, start, bytes.length - start);
            }
        } catch (IOException e) {
            this.manager.logger.d("AirohaSPP", "state = link closed: " + e.getMessage());
        }
        this.connected = false;
        closeSocket(opened);
        this.socket = null;
        this.outgoing.offer(new Object[] {"", new byte[0]});
        if (this.closing) {
            report(DISCONNECTED);
        } else {
            report(LINK_LOST);
            if (this.reconnect) {
                open();
            }
        }
    }

    private void closeSocket(BluetoothSocket target) {
        try {
            target.close();
        } catch (IOException e) {
            this.manager.logger.e(e);
        }
    }

    private void deliver(byte[] frame) {
        ArrayList<StageListener> callbacks;
        synchronized (this.stageCallbacks) {
            callbacks = new ArrayList<>(this.stageCallbacks.values());
        }
        for (StageListener callback : callbacks) {
            callback.onHostPacketReceived(frame);
        }
    }

    private void report(int status) {
        ArrayList<ConnectionListener> listeners;
        synchronized (this.connectListeners) {
            listeners = new ArrayList<>(this.connectListeners.values());
        }
        this.manager.handler.post(() -> {
            for (ConnectionListener listener : listeners) {
                listener.onStatusChanged(status);
            }
        });
    }
}
