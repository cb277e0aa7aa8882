// Stands in for the GAIA client SDK's transport manager (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt.GattConnection;
import com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt.ServiceUuid;
import com.qualcomm.qti.gaiaclient.core.bluetooth.client.rfcomm.communication.ReceivingThread;
import com.qualcomm.qti.gaiaclient.core.bluetooth.client.rfcomm.communication.SendingThread;
import com.qualcomm.qti.gaiaclient.core.bluetooth.client.rfcomm.connection.ConnectionThread;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothType;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.Device;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.transport.GaiaReader;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.ConnectionPublisher;
import com.qualcomm.qti.gaiaclient.core.utils.BluetoothUtils;

import java.io.IOException;

/**
 * Makes and drops the GAIA link to one device at a time, and publishes its state: CONNECTING
 * while the socket opens and the device lists its features, CONNECTED once the feature plugins
 * run, DISCONNECTED when the link is dropped or lost. A failed attempt is published as an error,
 * then DISCONNECTED. Classic devices are reached over RFCOMM, LE devices over GATT (an LE attempt
 * fails with the status its GATT connection ended in).
 */
public final class TransportManager {
    private static final String TAG = "TransportManager";

    private final Context context;
    private final QTILManager qtilManager;
    private final ConnectionPublisher publisher = new ConnectionPublisher();
    private Device device;
    private ConnectionState state = ConnectionState.DISCONNECTED;
    private ConnectionThread connecting;
    private Link link;

    public TransportManager(Context context, QTILManager qtilManager) {
        this.context = context;
        this.qtilManager = qtilManager;
        GaiaClientService.getPublicationManager().register(publisher);
    }

    public synchronized Device getDevice() {
        return device;
    }

    public synchronized ConnectionState getConnectionState() {
        return state;
    }

    /** Drops any link or attempt, then connects to the device at the address. */
    public synchronized void connect(String address, BluetoothType type) {
        close();
        device = new Device(address, type);
        setState(ConnectionState.CONNECTING);
        BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter(context);
        if (adapter == null || !adapter.isEnabled()) {
            fail(BluetoothStatus.NO_BLUETOOTH);
            return;
        }
        BluetoothDevice target = BluetoothUtils.findBluetoothDevice(adapter, address);
        if (target == null) {
            fail(BluetoothStatus.DEVICE_NOT_FOUND);
            return;
        }
        if (type == BluetoothType.LOW_ENERGY) {
            link = new Link(target);
            return;
        }
        Device attempt = device;
        connecting = new ConnectionThread(target, ServiceUuid.Gaia.INSTANCE.getUuid(), socket -> onSocket(attempt, socket));
        connecting.start();
    }

    /** Connects again to the last device, unless a link or an attempt is on. */
    public void reconnect() {
        Device last;
        synchronized (this) {
            if (device == null || state != ConnectionState.DISCONNECTED) {
                return;
            }
            last = device;
        }
        connect(last.getBluetoothAddress(), last.getBluetoothType());
    }

    /** Drops the link or the attempt, if any. */
    public synchronized void disconnect() {
        if (link == null && connecting == null) {
            return;
        }
        setState(ConnectionState.DISCONNECTING);
        close();
        setState(ConnectionState.DISCONNECTED);
    }

    private synchronized void onSocket(Device attempt, BluetoothSocket socket) {
        if (attempt != device || state != ConnectionState.CONNECTING) {
            closeSocket(socket);
            return;
        }
        connecting = null;
        if (socket == null) {
            fail(BluetoothStatus.CONNECTION_FAILED);
            return;
        }
        try {
            link = new Link(socket);
        } catch (IOException e) {
            closeSocket(socket);
            fail(BluetoothStatus.CONNECTION_FAILED);
            return;
        }
        Link current = link;
        qtilManager.onLinkUp(current.sender, () -> onReady(current));
    }

    private synchronized void onReady(Link ready) {
        if (ready == link && state == ConnectionState.CONNECTING) {
            setState(ConnectionState.CONNECTED);
        }
    }

    private synchronized void onLinkLost(Link lost, Object cause) {
        if (lost != link) {
            return;
        }
        Log.w(TAG, "[onLinkLost] " + cause);
        close();
        setState(ConnectionState.DISCONNECTED);
    }

    /** The GATT connection is up: the GAIA session starts over it. */
    private synchronized void onGattUp(Link up) {
        if (up == link && state == ConnectionState.CONNECTING) {
            up.up = true;
            qtilManager.onLinkUp(up.sender, () -> onReady(up));
        }
    }

    /** The GATT connection has ended: before it was up, the attempt fails with its status. */
    private synchronized void onGattEnded(Link ended, BluetoothStatus status) {
        if (ended == link && !ended.up) {
            close();
            fail(status);
        } else {
            onLinkLost(ended, status);
        }
    }

    private void fail(BluetoothStatus status) {
        publisher.publishConnectionError(device, status);
        setState(ConnectionState.DISCONNECTED);
    }

    private void setState(ConnectionState newState) {
        state = newState;
        publisher.publishConnectionState(device, newState);
    }

    /** Stops any attempt and tears down any link, without publishing. */
    private void close() {
        if (connecting != null) {
            connecting.cancel();
            connecting = null;
        }
        if (link != null) {
            Link closing = link;
            link = null;
            qtilManager.onLinkDown();
            closing.close();
        }
    }

    private static void closeSocket(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /**
     * One link and the GAIA session over it: an RFCOMM socket with its writer and reader threads,
     * or a GATT connection, up once the GAIA service's notifications are on.
     */
    private final class Link {
        final GaiaReader reader;
        final GaiaSender sender;
        private final Runnable closing;
        boolean up;

        Link(BluetoothSocket socket) throws IOException {
            SendingThread sending = new SendingThread(socket.getOutputStream(), error -> onLinkLost(this, error));
            sender = new GaiaSender(packet -> sending.send(GaiaReader.Rfcomm.frame(packet)));
            reader = new GaiaReader.Rfcomm(sender::onPacketReceived);
            ReceivingThread receiving = new ReceivingThread(socket.getInputStream(), reader::receive, error -> onLinkLost(this, error));
            closing = () -> {
                receiving.cancel();
                sending.cancel();
                closeSocket(socket);
            };
            sending.start();
            receiving.start();
        }

        Link(BluetoothDevice target) {
            GattConnection gatt = new GattConnection(target, new GattConnection.Listener() {
                @Override
                public void onConnected() {
                    onGattUp(Link.this);
                }

                @Override
                public void onPacket(byte[] packet) {
                    reader.receive(packet);
                }

                @Override
                public void onDisconnected(BluetoothStatus status) {
                    onGattEnded(Link.this, status);
                }
            });
            sender = new GaiaSender(gatt::write);
            reader = new GaiaReader.LeGatt(sender::onPacketReceived);
            closing = gatt::close;
            gatt.connect(context);
        }

        void close() {
            closing.run();
            sender.release(Reason.NOT_CONNECTED);
            reader.release();
        }
    }
}
