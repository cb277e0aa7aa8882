package unnamed;

import android.bluetooth.BluetoothDevice;

/** The settings and the cached firmware of a Jieli OTA session, and the device its link is up to. */
public final class JieliOtaController {
    public volatile OtaConfig config = OtaConfig.createDefault();
    public volatile byte[] cachedData;
    private final JieliConnection connection;

    public JieliOtaController(JieliConnection connection) {
        this.connection = connection;
    }

    public BluetoothDevice getConnectedDevice() {
        return connection.getConnectedDevice();
    }
}
