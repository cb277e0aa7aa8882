package unnamed;

/** The record types of a firmware image's header; each record is a 2-byte type, a 2-byte length and a body. */
public enum InfoType {
    PackageInfo(0x10),
    VersionInfo(0x11),
    MoverInfo(0x12),
    MoverSHA(0x13),
    FW_name(0x20),
    IC_name(0x21);

    private final int value;

    InfoType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
