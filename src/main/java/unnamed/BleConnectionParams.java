package unnamed;

import java.util.UUID;

/** A GATT link: the service and the two characteristics packets go out on and come back on. */
public final class BleConnectionParams extends ConnectionHandler {
    public BleMode mode = BleMode.LE;
    public UUID serviceUuid;
    public UUID txUuid;
    public UUID rxUuid;

    public BleConnectionParams(String address, TransportType transportType, int packetSize) {
        super(address, transportType, packetSize);
    }

    public BleConnectionParams(String address) {
        this(address, TransportType.GATT_LE, 0x200);
    }
}
