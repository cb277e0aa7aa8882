package unnamed;

import com.airoha.sdk.api.message.AirohaBaseMsg;

import java.util.Iterator;

/**
 * The link state as one owner hears it. Kind 2, AirohaConnector: when the link comes up the
 * session gets the FOTA control of the device, when it goes down the control goes, and the status
 * is passed on to the connector's listeners. Kind 4, the relay FOTA manager: a link that comes up
 * while a transfer waits for it starts the transfer's queries.
 */
public final class ConnectListener implements ConnectionListener {
    public final Object owner;
    public final int kind;

    public ConnectListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onStatusChanged(int status) {
        switch (this.kind) {
            case 2: {
                AirohaConnector connector = (AirohaConnector) this.owner;
                SessionState2 session = connector.linkerContext;
                if (status == ConnectionSession.CONNECTED) {
                    session.deviceName = connector.device.getDeviceName();
                    session.fotaControl = new RelayFotaControl(session, new DeviceBundle(connector.device, connector.linker));
                } else if (status >= ConnectionSession.DISCONNECTED) {
                    session.fotaControl = null;
                }
                connector.notifyConnectionStatus(status);
                return;
            }
            default: {
                AirohaFotaManager manager = (AirohaFotaManager) this.owner;
                if (status == ConnectionSession.CONNECTED && manager.pingActive) {
                    manager.queryAfterConnected();
                }
                return;
            }
        }
    }

    @Override
    public void onDataReceived(AirohaBaseMsg message) {
        if (this.kind != 2) {
            return;
        }
        AirohaConnector connector = (AirohaConnector) this.owner;
        synchronized (connector.listeners) {
            Iterator iterator = connector.listeners.iterator();
            while (iterator.hasNext()) {
                ((ConnectionListener) iterator.next()).onDataReceived(message);
            }
        }
    }
}
