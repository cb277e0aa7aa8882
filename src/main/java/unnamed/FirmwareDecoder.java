package unnamed;

import com.cylevia.communication.usb.util.SpvCodecNative;

import java.util.ArrayList;

/**
 * Splits an SPV dongle firmware file into its flash blocks. The file is a run of records, each a
 * u32 little-endian flash address, a u32 little-endian byte count and that many bytes, up to the
 * end of the file. (The checkout does not hold the format; this is its plainest form.)
 */
public final class FirmwareDecoder {
    public int count;
    public FirmwareBlock[] blocks = new FirmwareBlock[0];

    /** 0 when the file holds at least one record and every record is whole, else 1. */
    public int decode(byte[] file) {
        ArrayList<FirmwareBlock> found = new ArrayList<>();
        int pos = 0;
        while (pos < file.length) {
            if (file.length - pos < 8) {
                return 1;
            }
            int address = SpvCodecNative.readU32LE(file, pos);
            int size = SpvCodecNative.readU32LE(file, pos + 4);
            pos += 8;
            if (size < 0 || size > file.length - pos) {
                return 1;
            }
            byte[] data = new byte[size];
            System.arraycopy(file, pos, data, 0, size);
            found.add(new FirmwareBlock(address, data));
            pos += size;
        }
        if (found.isEmpty()) {
            return 1;
        }
        blocks = found.toArray(new FirmwareBlock[0]);
        count = blocks.length;
        return 0;
    }
}
