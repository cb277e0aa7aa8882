package unnamed;

/**
 * Request bases of the Comture DAC's 7-byte frames (DacCommandHandler): a marker byte, 0x01 read
 * or 0x02 write, then the setting; a write carries its value in the byte after the base. The
 * checkout does not hold these bytes: they were chosen here, and the dongle stand-in
 * (stubs/java/standins/SpvDongle.java) answers them. A read of GET_BASE is answered with filter,
 * gain and LED in bytes 3, 4 and 5; a read of GET_VOLUME with the volume in byte 4.
 */
public final class DacCommands {
    public static final byte[] GET_BASE = {(byte) 0xC0, 0x01, 0x00};
    public static final byte[] GET_VOLUME = {(byte) 0xC0, 0x01, 0x04};
    public static final byte[] SET_FILTER = {(byte) 0xC0, 0x02, 0x01};
    public static final byte[] SET_GAIN = {(byte) 0xC0, 0x02, 0x02};
    public static final byte[] SET_LED = {(byte) 0xC0, 0x02, 0x03};
    public static final byte[] SET_VOLUME = {(byte) 0xC0, 0x02, 0x04};

    private DacCommands() {
    }
}
