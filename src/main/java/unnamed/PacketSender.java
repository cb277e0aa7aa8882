/*
 * Writes packet entries to a transport as a one-byte header, then the payload, then optional side
 * data, while counters track position within chunks. The constructor gives the dimensions to the
 * transport and resets all counters. hasNextChunk advances the position and moves to the next
 * chunk when a count is reached. getPending picks the entry to send, and sendPacket writes it and
 * returns the number of bytes written. Most per-packet decisions read the shared PacketState.
 */
package unnamed;

public final class PacketSender {
    public final TrackOutput transport;
    public final Dimensions dimensions;
    public final PacketState state;

    public final v93 scratch;
    public final v93 headerBuffer;
    public final v93 payloadBuffer;

    public PacketProfile profile;
    public PacketTarget target;

    public int sequence;
    public int chunkIndex;
    public int position;
    public int chunkCount;
    public boolean active;

    public PacketSender(TrackOutput transport, PacketProfile profile, PacketTarget target, Dimensions dimensions) {
        this.transport = transport;
        this.dimensions = dimensions;

        this.state = new PacketState();
        this.scratch = new v93();
        this.headerBuffer = new v93(1);
        this.payloadBuffer = new v93();

        this.profile = profile;

        this.target = target;
        transport.g(dimensions);
        reset();
    }

    /**
     * An inactive sender takes its flags from profile.sizes at the current position, while an
     * active one sets bit 1 when a start is marked. Bit 1 << 30 is added whenever a valid pending
     * entry exists.
     */
    public final int getFlags() {
        int flags = 0;

        if (!this.active) {
            flags |= profile.sizes[position];
        } else {
            if (state.starts[position]) {
                flags |= 1;
            }
        }

        if (getPending() != null) {
            flags |= 1073741824;
        }

        return flags;
    }

    /**
     * The state's own entry is preferred over the profile table entry at the state target's index.
     * An entry not marked valid yields null.
     */
    public final PacketEntry getPending() {
        if (!active) {
            return null;
        }

        PacketTarget target = state.target;
        String utilValue = Numbers.a;
        int offset = target.index;
        PacketEntry entry = state.entry;
        if (entry == null) {
            entry = profile.table.entries[offset];
        }

        return entry == null ? null : (entry.valid ? entry : null);
    }

    /**
     * The position always advances. With chunkCounts[0] = 3, the third active call returns false,
     * moves chunkIndex to 1 and restarts the count.
     */
    public final boolean hasNextChunk() {
        position++;

        if (!active) {
            return false;
        }

        chunkCount++;
        if (chunkCount == state.chunkCounts[chunkIndex]) {
            ++chunkIndex;
            chunkCount = 0;
            return false;
        }

        return true;
    }

    public final int sendPacket(int flags, int nonSample) {
        PacketEntry entry = getPending();
        if (entry == null) {
            return 0;
        }

        v93 input;
        int length = entry.size;

        // A nonzero size takes the payload from the state header. A size of zero copies entry.data
        // into payloadBuffer and uses its length.
        if (length != 0) {
            // Sample
            input = state.header;
        } else {
            // NonSample
            byte[] data = entry.data;
            String utilValue = Numbers.a;
            input = payloadBuffer;
            input.K(data.length, data);
            length = data.length;
        }

        boolean isEnd = state.enabled && state.ends[position];
        boolean hasSideData = isEnd || nonSample != 0;

        // The header byte is the length ORed with 128 when side data follows. For example, length
        // 5 with side data gives 133.
        headerBuffer.a[0] = (byte) (length | (((hasSideData) ? 128 : 0)));
        headerBuffer.M(0);

        transport.b(headerBuffer, 1, 1);
        transport.b(input, length, 1);

        if (!hasSideData) {
            // Common
            return 1 + length;
        }

        input = scratch;
        // Side data without metadata is 8 bytes: 0, 1, 0, the low byte of nonSample, then the
        // flags in big-endian order.
        if (!isEnd) {
            // Without Metadata
            input.J(8);
            byte[] data = input.a;
            data[0] = (byte) 0;
            data[1] = (byte) 1;
            data[2] = (byte) 0;
            data[3] = (byte) (nonSample & 255);
            data[4] = (byte) ((flags >> 24) & 255);
            data[5] = (byte) ((flags >> 16) & 255);
            data[6] = (byte) ((flags >> 8) & 255);
            data[7] = (byte) (flags & 255);

            transport.b(input, 8, 1);
            return 1 + length + 8;
        }

        // With Metadata
        PacketState lastState = state;

        input = lastState.header;
        // The metadata length is 6 times the value read by G, plus 2. A value of 3 gives 20 bytes.
        int h = input.G();
        input.N(-2);
        h = (h * 6) + 2;

        // With a nonzero nonSample, the metadata is copied into scratch and nonSample is added to
        // its big-endian 16-bit value at offset 2 before writing.
        if (nonSample != 0) {
            input = scratch;
            input.J(h);
            byte[] data = input.a;
            lastState.header.k(0, h, data);

            int off = 2;
            int size = ((data[off] & 255) << 8) | (data[off + 1] & 255);
            size += nonSample;

            data[off] = (byte) ((size >> 8) & 255);
            data[off + 1] = (byte) (size & 255);
        }

        transport.b(input, h, 1); // 写入元数据
        return 1 + length + h; // 块大小
    }

    /**
     * Clears the state flags, the entry and every counter. The constructor calls it, so a new
     * sender starts inactive.
     */
    public final void reset() {
        state.count = 0;
        state.timestamp = 0L;
        state.flagged = false;
        state.enabled = false;
        state.paused = false;
        state.entry = null;
        position = 0;
        chunkIndex = 0;
        chunkCount = 0;
        sequence = 0;
        active = false;
    }
}
