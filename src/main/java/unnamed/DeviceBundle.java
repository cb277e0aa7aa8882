package unnamed;

import com.airoha.sdk.api.device.AirohaDevice;

/** A connected device and the connection manager its link belongs to, as a FOTA control takes them. */
public final class DeviceBundle {
    public final AirohaDevice device;
    public final ConnectionManager connectionManager;

    public DeviceBundle(AirohaDevice device, ConnectionManager connectionManager) {
        this.device = device;
        this.connectionManager = connectionManager;
    }
}
