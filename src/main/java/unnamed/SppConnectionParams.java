package unnamed;

import java.util.UUID;

/** An RFCOMM link; the short form uses the serial-port UUID and packets of up to 1100 bytes. */
public final class SppConnectionParams extends ConnectionHandler {
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public UUID uuid = SPP_UUID;

    public SppConnectionParams(String address, TransportType transportType, int packetSize) {
        super(address, transportType, packetSize);
    }

    public SppConnectionParams(String address) {
        this(address, TransportType.SPP, 0x44C);
    }
}
