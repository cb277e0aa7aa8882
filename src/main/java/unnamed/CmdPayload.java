/*
 * Byte payload tagged with an integer type. The base frame is built with zero values, getData
 * returns the stored bytes, and toString labels them by type.
 */
package unnamed;

public final class CmdPayload extends ByteFrame {
    public final int type;
    public final byte[] data;

    public CmdPayload(int type, byte[] data) {
        super(0, (byte) 0);
        this.type = type;
        this.data = data;
    }

    @Override
    public final byte[] getData() {
        // Only type 1 turns null data into an empty array. Every other type returns the field as
        // stored, null included.
        switch (this.type) {
            case 1:
                byte[] data = this.data;
                return data == null ? new byte[0] : data;
            default:
                return this.data;
        }
    }

    @Override
    public final String toString() {
        switch (this.type) {
            case 0:
                return "CustomParam{data=" + HexFormatter.format(this.data) + "}";
            case 1:
                return "DataParam{data=" + HexFormatter.format(this.data) + "}";
            // Any type other than 0 and 1 gets this label, for example 2 or -5.
            default:
                return "InquireUpdateParam{updateFileFlagData=" + HexFormatter.format(this.data) + "}";
        }
    }
}
