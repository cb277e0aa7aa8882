package unnamed;

/** A firmware-update frame: its header (headerSize bytes on the wire) and its payload. */
public final class CommandFrame {
    public final int headerSize;
    public FrameHeader header = new FrameHeader();
    public ByteFrame payload = new ByteFrame(0, 0);

    public CommandFrame(int headerSize) {
        this.headerSize = headerSize;
    }

    public void fill(short code, byte flag, byte[] data) {
        header.status = code & 0xFFFF;
        header.flag = flag;
        header.length = data.length;
        payload = new ByteFrame(data.length, 0);
        System.arraycopy(data, 0, payload.data, 0, data.length);
        payload.length = data.length;
    }
}
