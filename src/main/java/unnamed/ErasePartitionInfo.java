package unnamed;

/**
 * One 4 KB block of a side's FOTA partition: its flash address (4 bytes, low first), the image
 * bytes that go there and their SHA-256. isDiff stays true until a compare finds the device
 * already holds them; active marks the blocks to erase, done those erased.
 */
public final class ErasePartitionInfo {
    public final byte[] address;
    public final byte[] data;
    public final byte[] sha2;
    public final int size;
    public boolean active;
    public boolean done;
    public boolean erased;
    public boolean isDiff = true;

    public ErasePartitionInfo(int address, byte[] data, int size) {
        this.address = ByteUtils.toBytes(address);
        this.data = data;
        this.size = size;
        this.sha2 = Sha2Hash.digest(data);
    }
}
