package unnamed;

/** What a vendor link is opened to: the address, the transport and the largest packet it carries. */
public class ConnectionHandler {
    public final String address;
    public final TransportType transportType;
    public final int packetSize;
    public String relatedAddress;

    public ConnectionHandler(String address, TransportType transportType, int packetSize) {
        this.address = address;
        this.transportType = transportType;
        this.packetSize = packetSize;
    }
}
