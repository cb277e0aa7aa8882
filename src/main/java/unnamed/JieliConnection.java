package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * The link of a Jieli OTA manager: SPP (transport 1) or GATT (0 BLE, 2 GATT over classic
 * Bluetooth). transport picks the client that connects and carries the packets.
 */
public final class JieliConnection {
    /** What a link reports, from its own threads. */
    public interface LinkListener {
        void onLinkConnected(BluetoothDevice device);

        void onLinkFailed(BluetoothDevice device);

        void onLinkLost(BluetoothDevice device);

        void onLinkData(byte[] data);
    }

    public volatile int transport;
    public final JieliSppClient sppClient;
    public final JieliBleClient bleClient;

    public JieliConnection(Context context, int transport, LinkListener listener) {
        this.transport = transport;
        this.sppClient = new JieliSppClient(listener);
        this.bleClient = new JieliBleClient(context, this, listener);
    }

    public void connect(BluetoothDevice device) {
        if (transport == 1) {
            sppClient.connect(device);
        } else {
            bleClient.connect(device);
        }
    }

    public BluetoothDevice getConnectedDevice() {
        return transport == 1 ? sppClient.connectedDevice : bleClient.connectedDevice;
    }

    public boolean write(byte[] data) {
        return transport == 1 ? sppClient.write(data) : bleClient.write(data);
    }

    public void disconnect() {
        sppClient.disconnect();
        bleClient.disconnect();
    }
}
