/*
 * Opens and closes a link to an Airoha device and reports connection status codes to registered
 * listeners. The constructor builds the ConnectionManager from the session's handler and the given
 * context. connect2 picks an SPP or a GATT transport from the device's preferred protocol, checks
 * the UUIDs that transport needs, and hands the parameters and a callback map to that manager.
 * Status codes go out through notifyConnectionStatus. The listeners queue is also the lock that
 * serializes connect2, disconnect2, registration and notification. checkDeviceRole reads the
 * device set by connect2, so it belongs after a connect.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.airoha.liblogger.AirohaLogger;
import com.airoha.sdk.api.device.AirohaDevice;
import com.airoha.sdk.api.utils.AirohaMessageID;
import com.airoha.sdk.api.utils.ConnectionProtocol;
import com.airoha.sdk.api.utils.ConnectionUUID;
import com.airoha.sdk.api.utils.DeviceType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class AirohaConnector {
    /**
     * Last status code passed to notifyConnectionStatus. It starts at 1022, becomes 1011 when
     * connect2 starts and 1021 when disconnect2 runs with a device set.
     */
    public int connectionStatus = 1022;
    public final AirohaLogger logger = AirohaLogger.getInstance();
    /**
     * Passed to the manager in every connect call under the key "AirohaConnector", so link events
     * come back through this connector.
     */
    public final ConnectListener connectionCallback = new ConnectListener(this, 2);
    /**
     * Six handlers share this connector and differ only by the index passed in; roleHandler
     * receives the reply to the request that checkDeviceRole sends.
     */
    public final StatusHandler statusHandler = new StatusHandler(this, 0);
    public final StatusHandler stateHandler = new StatusHandler(this, 1);
    public final StatusHandler sppHandler = new StatusHandler(this, 2);
    public final StatusHandler bleHandler = new StatusHandler(this, 3);
    public final StatusHandler roleHandler = new StatusHandler(this, 4);
    public final StatusHandler deviceHandler = new StatusHandler(this, 5);
    /**
     * Set by connect2 and read by disconnect2 and checkDeviceRole; null until the first connect.
     */
    public AirohaDevice device;
    public final ConnectionManager linker;
    public final SessionState2 linkerContext;
    /**
     * Holds ConnectionListener objects and is also the monitor that every public method here
     * except checkDeviceRole synchronizes on.
     */
    public final ConcurrentLinkedQueue listeners;

    public AirohaConnector(SessionState2 sessionState2, Context context) {
        this.linkerContext = sessionState2;
        Handler handler = sessionState2.handler;
        ConnectionManager connectionManager = new ConnectionManager();
        // The manager starts with no active link, its own lock object and an empty link map.
        connectionManager.activeLink = null;
        connectionManager.lock = new Object();
        connectionManager.handler = handler;
        AirohaLogger instance = AirohaLogger.getInstance();
        connectionManager.logger = instance;
        instance.d("AirohaLinker", "variable = Ver:5.9.0.3");
        connectionManager.context = context;
        connectionManager.links = new HashMap<>();
        this.linker = connectionManager;
        ConnectionProtocol.PROTOCOL_BLE.getValue();
        ConnectionProtocol.PROTOCOL_SPP.getValue();
        ConnectionProtocol.PROTOCOL_LEA.getValue();
        this.listeners = new ConcurrentLinkedQueue();
    }

    public final void checkDeviceRole() {
        this.logger.e("AirohaConnector", "function = checkDeviceRole");
        // The role query applies only to BLE or LEA links on earbuds; SPP links and other device
        // types enqueue nothing. The request goes on the shared SessionState2 queue, and its
        // answer arrives on roleHandler.
        if ((this.device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_LEA || this.device.getPreferredProtocol() == ConnectionProtocol.PROTOCOL_BLE) && this.linkerContext.deviceType == DeviceType.EARBUDS) {
            this.logger.d("AirohaConnector", "state = check device role");
            this.linkerContext.getDevice().getClass();
            CommandRequest pn = new CommandRequest(CommandType.GET_DEVICE_ROLE, AirohaMessageID.DEVICE_ROLE, this.roleHandler);
            SessionState2.instance.enqueue(pn);
        }
    }

    public final void connect2(AirohaDevice device, ConnectionUUID connectionUUID) {
        this.logger.d("AirohaConnector", "function = connect(): " + device.getTargetAddr());
        synchronized (this.listeners) {
            // Status 1011 is announced before the UUID checks below.
            notifyConnectionStatus(1011);
            this.device = device;
            HashMap hashMap = new HashMap();
            // The callback map has a single entry, so only this connector's listener is attached
            // to the new link.
            hashMap.put("AirohaConnector", this.connectionCallback);
            // Any protocol other than BLE or LEA takes this branch and needs only the SPP UUID.
            if (this.device.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_BLE && this.device.getPreferredProtocol() != ConnectionProtocol.PROTOCOL_LEA) {
                this.logger.d("AirohaConnector", "state = PROTOCOL_SPP");
                if (connectionUUID.getSppUUID() == null) {
                    this.logger.d("AirohaConnector", "error = SPP UUID is null");
                    return;
                }
                ConnectionManager connectionManager = this.linker;
                String targetAddr = this.device.getTargetAddr();
                UUID sppUUID = connectionUUID.getSppUUID();
                TransportType transport = TransportType.SPP;
                // SPP links use a packet size of 0x44C (1100 bytes), against 0x200 (512) for the
                // GATT branch below.
                int packetSize = 0x44C;
                SppConnectionParams params = new SppConnectionParams(targetAddr, transport, packetSize);
                params.uuid = sppUUID;
                ConnectionSession connect = connectionManager.connect(params, hashMap);
                // Automatic reconnection is turned off on the session this call returns.
                connect.reconnect = false;
                return;
            }
            this.logger.d("AirohaConnector", "state = " + device.getPreferredProtocol().getName());
            // GATT links need service, Tx and Rx UUIDs; the first missing one is logged and the
            // method returns without connecting.
            UUID uuid = connectionUUID.getBleServiceUUID();
            if (uuid == null) {
                this.logger.d("AirohaConnector", "error = BLE Service UUID is null");
                return;
            }
            if (connectionUUID.getBleTxUUID() == null) {
                this.logger.d("AirohaConnector", "error = BLE Tx UUID is null");
                return;
            }
            if (connectionUUID.getBleRxUUID() == null) {
                this.logger.d("AirohaConnector", "error = BLE Rx UUID is null");
                return;
            }
            ConnectionManager connectionManager2 = this.linker;
            String targetAddr2 = this.device.getTargetAddr();
            UUID uuid2 = connectionUUID.getBleServiceUUID();
            UUID txUUID = connectionUUID.getBleTxUUID();
            UUID rxUUID = connectionUUID.getBleRxUUID();
            TransportType transport = TransportType.GATT_LE;
            int packetSize = 0x200;
            BleConnectionParams params = new BleConnectionParams(targetAddr2, transport, packetSize);
            params.mode = BleMode.LE;
            params.serviceUuid = uuid2;
            params.txUuid = txUUID;
            params.rxUuid = rxUUID;
            // The device's related address is passed along with the target address.
            params.relatedAddress = this.device.getRelatedDeviceMAC();
            ConnectionSession connect2 = connectionManager2.connect(params, hashMap);
            connect2.reconnect = false;
        }
    }

    public final void disconnect2() {
        this.logger.d("AirohaConnector", "function = disconnect()");
        synchronized (this.listeners) {
            // Announces 1021 and asks the manager to drop the link only when connect2 has set a
            // device; otherwise it just logs.
            if (this.device != null) {
                notifyConnectionStatus(1021);
                ConnectionManager connectionManager = this.linker;
                connectionManager.disconnect(this.device.getTargetAddr());
            } else {
                this.logger.d("AirohaConnector", "state = mAirohaDevice is null");
            }
        }
    }

    public final void notifyConnectionStatus(int i) {
        LogUtils.logValue("function = notifyConnectionStatus: ", i, this.logger, "AirohaConnector");
        // The status is stored before the lock is taken. Every listener is then called in queue
        // order while the lock is held, which also works when connect2 or disconnect2 call in from
        // their own synchronized block, because Java monitors are reentrant.
        this.connectionStatus = i;
        synchronized (this.listeners) {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((ConnectionListener) it.next()).onStatusChanged(i);
            }
        }
    }

    public final void registerConnectionListener2(ConnectionListener connectionListener) {
        this.logger.d("AirohaConnector", "function = registerConnectionListener()");
        synchronized (this.listeners) {
            // A listener already in the queue (by equals) is not added again, so each one is told
            // once per status.
            if (!this.listeners.contains(connectionListener)) {
                this.listeners.add(connectionListener);
            }
        }
    }
}
