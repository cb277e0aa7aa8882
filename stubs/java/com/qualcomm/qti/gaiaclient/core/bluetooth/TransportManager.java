// Stands in for the GAIA client SDK's transport manager (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.bluetooth.client.legatt.ServiceUuid;
import com.qualcomm.qti.gaiaclient.core.bluetooth.client.rfcomm.communication.CommunicationError;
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
 * then DISCONNECTED. Classic devices are reached over RFCOMM; this client has no LE transport, so
 * an LE device fails with CONNECTION_FAILED.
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
        if (type == BluetoothType.LOW_ENERGY) {
            fail(BluetoothStatus.CONNECTION_FAILED);
            return;
        }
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

    private synchronized void onLinkLost(Link lost, CommunicationError error) {
        if (lost != link) {
            return;
        }
        Log.w(TAG, "[onLinkLost] " + error);
        close();
        setState(ConnectionState.DISCONNECTED);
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

    /** One RFCOMM link: its socket, its writer and reader threads, and the GAIA session over it. */
    private final class Link {
        final BluetoothSocket socket;
        final SendingThread sending;
        final ReceivingThread receiving;
        final GaiaReader reader;
        final GaiaSender sender;

        Link(BluetoothSocket socket) throws IOException {
            this.socket = socket;
            sending = new SendingThread(socket.getOutputStream(), error -> onLinkLost(this, error));
            sender = new GaiaSender(packet -> sending.send(GaiaReader.Rfcomm.frame(packet)));
            reader = new GaiaReader.Rfcomm(sender::onPacketReceived);
            receiving = new ReceivingThread(socket.getInputStream(), reader::receive, error -> onLinkLost(this, error));
            sending.start();
            receiving.start();
        }

        void close() {
            receiving.cancel();
            sending.cancel();
            sender.release(Reason.NOT_CONNECTED);
            reader.release();
            closeSocket(socket);
        }
    }
}
