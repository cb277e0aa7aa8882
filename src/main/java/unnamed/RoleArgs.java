package unnamed;

/** The sequence number of the next OTA packet; it wraps as a byte. */
public final class RoleArgs {
    /** Sent first on a new link; the AB USB probe opens with the same bytes (IDENTIFICATION). */
    public static final byte[] identificationCommand = {(byte) 0xCC, (byte) 0xAA, 0x55, (byte) 0xEE, 0x12, 0x19, (byte) 0xE4};

    public byte value;
}
