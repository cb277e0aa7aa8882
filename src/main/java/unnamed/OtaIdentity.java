package unnamed;

/** What the AB USB OTA probe (UsbAbProbeReader.queryDeviceInfo) read from the dongle. */
public final class OtaIdentity {
    public final int version;
    public final long startAddress;
    public final long blockSize;
    public final int packetSize;
    public final int allowedByte;
    /** The version record of the GET_ALL_INFO reply. */
    public final int identificationVersion;
    public final String versionFormatted;
    public final String descriptor;
    public final String identificationHex;
    public final String versionHex;
    public final String updateHex;

    public OtaIdentity(int version, long startAddress, long blockSize, int packetSize, int allowedByte,
            int identificationVersion, String versionFormatted, String descriptor, String identificationHex,
            String versionHex, String updateHex) {
        this.version = version;
        this.startAddress = startAddress;
        this.blockSize = blockSize;
        this.packetSize = packetSize;
        this.allowedByte = allowedByte;
        this.identificationVersion = identificationVersion;
        this.versionFormatted = versionFormatted;
        this.descriptor = descriptor;
        this.identificationHex = identificationHex;
        this.versionHex = versionHex;
        this.updateHex = updateHex;
    }
}
