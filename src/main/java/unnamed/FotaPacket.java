package unnamed;

/**
 * One RACE packet: byte 0 is 0x05, byte 1 the RACE type (0x5A command, 0x5B response, 0x5C command
 * without response, 0x5D indication), bytes 2-3 the length of what follows them (little-endian),
 * bytes 4-5 the RACE id (little-endian), then the payload.
 */
public class FotaPacket {
    /** Cleared before each query run. */
    public static boolean packetFlag;
    /** Raised while a FOTA start request is out; a refusal lowers it. */
    public static boolean active;

    public final byte raceType;
    public final int raceId;
    public byte[] payload;
    public byte[] address;
    private volatile boolean done;

    public FotaPacket(byte[] payload, byte raceType, int raceId) {
        this.payload = payload == null ? new byte[0] : payload;
        this.raceType = raceType;
        this.raceId = raceId;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public boolean isDone() {
        return this.done;
    }

    public void markDone() {
        this.done = true;
    }

    public byte[] getRaw() {
        int length = this.payload.length + 2;
        byte[] raw = new byte[length + 4];
        raw[0] = 0x05;
        raw[1] = this.raceType;
        raw[2] = (byte) length;
        raw[3] = (byte) (length >> 8);
        raw[4] = (byte) this.raceId;
        raw[5] = (byte) (this.raceId >> 8);
        System.arraycopy(this.payload, 0, raw, 6, this.payload.length);
        return raw;
    }
}
