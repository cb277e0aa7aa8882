package unnamed;

/**
 * A request packet; the long form is a TWS compare request (0x0431): role, sequence number, flash
 * address and length (4 bytes each, low first) and the kind of digest asked for (8, SHA-256).
 */
public final class PacketRequest extends FotaPacket {
    public PacketRequest(byte[] payload, byte raceType, int raceId) {
        super(payload, raceType, raceId);
    }

    public PacketRequest(byte role, byte sequence, byte[] address, byte[] length, int digestType) {
        super(new byte[] {role, sequence, address[0], address[1], address[2], address[3],
                length[0], length[1], length[2], length[3], (byte) digestType}, (byte) 0x5A, 0x0431);
        this.address = address;
    }
}
