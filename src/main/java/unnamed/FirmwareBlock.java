package unnamed;

/** One block of a firmware file: where it goes in the dongle's flash, and its bytes. */
public final class FirmwareBlock {
    public final int address;
    public final int size;
    public final byte[] data;

    public FirmwareBlock(int address, byte[] data) {
        this.address = address;
        this.size = data.length;
        this.data = data;
    }
}
