/*
 * Device stand-in: a vendor SPP (Airoha) relay earbud pair, reached over RFCOMM at one address. It
 * answers the RACE frames of the app's FOTA stages as they read them: byte 0 0x05, byte 1 the type
 * (0x5A command, 0x5B response, 0x5D indication), bytes 2-3 the length of the rest and bytes 4-5
 * the RACE id, both little-endian, then the payload, whose reply starts with a status byte. Each
 * side (role 0 agent, 1 partner) keeps a FOTA partition of flash (erased to 0xFF, programmed by
 * AND as NOR flash is), a 16-bit FOTA state and a version; what it is sent stays in that flash.
 */
package standins;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public final class AirohaEarbud extends RfcommDevice {
    // Values the app's code does not fix, chosen once here and in the stage that reads or sends them.
    public static final String VERSION = "1.0.3";
    public static final int BATTERY_LEVEL = 90;
    public static final int[] PARTITION_ADDRESS = {0x00100000, 0x00200000};
    public static final int PARTITION_LENGTH = 0x40000;
    public static final int NO_STATE = 0xFFFF;
    public static final int TRANSFERRED = 0x0311;
    public static final int COMMITTED = 0x0101;
    // RACE ids; those not in the app's first commit were chosen: 0x1C0C partition info (ConfigStage)
    // and 0x0432 program (PartnerProgressStage).
    public static final int CHECK_INTEGRITY = 0x1C01;
    public static final int COMMIT = 0x1C02;
    public static final int CANCEL = 0x1C03;
    public static final int QUERY_STATE = 0x1C04;
    public static final int RESET = 0x1C05;
    public static final int WRITE_STATE = 0x1C06;
    public static final int VERSION_QUERY = 0x1C07;
    public static final int FOTA_START = 0x1C08;
    public static final int PARTITION_INFO = 0x1C0C;
    public static final int TWS_QUERY_STATE = 0x1C12;
    public static final int BATTERY_QUERY = 0x0CD6;
    public static final int TWS_ERASE = 0x0430;
    public static final int TWS_COMPARE = 0x0431;
    public static final int TWS_PROGRAM = 0x0432;

    private final byte[][] flash = {new byte[PARTITION_LENGTH], new byte[PARTITION_LENGTH]};
    private final int[] state = {NO_STATE, NO_STATE};
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private volatile boolean started;
    private volatile boolean committed;
    private volatile int resets;
    private volatile int erases;
    private volatile int programs;
    public volatile int batteryLevel = BATTERY_LEVEL;

    public AirohaEarbud(String address, String name) {
        super(address, name);
        Arrays.fill(this.flash[0], (byte) 0xFF);
        Arrays.fill(this.flash[1], (byte) 0xFF);
    }

    /** The first length bytes of a side's FOTA partition. */
    public synchronized byte[] image(int role, int length) {
        return Arrays.copyOf(this.flash[role], length);
    }

    public synchronized int state(int role) {
        return this.state[role];
    }

    public boolean started() {
        return this.started;
    }

    public boolean committed() {
        return this.committed;
    }

    public int resets() {
        return this.resets;
    }

    /** Erase requests and program requests taken so far. */
    public int erases() {
        return this.erases;
    }

    public int programs() {
        return this.programs;
    }

    @Override
    protected synchronized void onReceive(byte[] data) {
        this.pending.write(data, 0, data.length);
        byte[] bytes = this.pending.toByteArray();
        int start = 0;
        while (bytes.length - start >= 4) {
            int length = 4 + ((bytes[start + 2] & 0xFF) | (bytes[start + 3] & 0xFF) << 8);
            if (bytes.length - start < length) {
                break;
            }
            answer(bytes[start + 1], (bytes[start + 4] & 0xFF) | (bytes[start + 5] & 0xFF) << 8,
                    Arrays.copyOfRange(bytes, start + 6, start + length));
            start += length;
        }
        this.pending.reset();
        this.pending.write(bytes, start, bytes.length - start);
    }

    private void answer(byte type, int id, byte[] p) {
        if (type != 0x5A) {
            return;
        }
        switch (id) {
            case VERSION_QUERY: {
                byte[] version = VERSION.getBytes(StandardCharsets.US_ASCII);
                byte[] reply = new byte[3 + version.length];
                reply[1] = p[0];
                reply[2] = (byte) version.length;
                System.arraycopy(version, 0, reply, 3, version.length);
                reply(id, reply);
                return;
            }
            case BATTERY_QUERY:
                reply(id, new byte[] {0, p[0], (byte) this.batteryLevel});
                return;
            case PARTITION_INFO:
                reply(id, concat(new byte[] {0, p[0]}, le(PARTITION_ADDRESS[p[0]]), le(PARTITION_LENGTH)));
                return;
            case FOTA_START:
                this.started = true;
                reply(id, new byte[] {0});
                return;
            case QUERY_STATE:
                reply(id, concat(new byte[] {0}, le16(this.state[p[0]])));
                return;
            case TWS_QUERY_STATE:
                reply(id, concat(new byte[] {0}, le16(this.state[0]), le16(this.state[1])));
                return;
            case WRITE_STATE:
                this.state[p[0]] = (p[1] & 0xFF) | (p[2] & 0xFF) << 8;
                reply(id, new byte[] {0, p[0]});
                return;
            case TWS_COMPARE: {
                int offset = le(p, 2) - PARTITION_ADDRESS[p[0]];
                byte[] range = Arrays.copyOfRange(this.flash[p[0]], offset, offset + le(p, 6));
                reply(id, concat(new byte[] {0, p[1], p[0]}, Arrays.copyOfRange(p, 2, 10), sha256(range)));
                return;
            }
            case TWS_ERASE:
                this.erases++;
                erase(0, le(p, 5), le(p, 1));
                erase(1, le(p, 14), le(p, 10));
                send(frame(0x5B, id, new byte[] {0}));
                reply(id, concat(new byte[] {0}, p));
                return;
            case TWS_PROGRAM: {
                this.programs++;
                int offset = le(p, 1) - PARTITION_ADDRESS[p[0]];
                boolean inside = offset >= 0 && offset + p.length - 5 <= PARTITION_LENGTH;
                for (int i = 5; inside && i < p.length; i++) {
                    this.flash[p[0]][offset + i - 5] &= p[i];
                }
                reply(id, concat(new byte[] {(byte) (inside ? 0 : 1), p[0]}, Arrays.copyOfRange(p, 1, 5)));
                return;
            }
            case CHECK_INTEGRITY: {
                byte[] written = Arrays.copyOf(this.flash[p[0]], le(p, 1));
                boolean intact = Arrays.equals(sha256(written), Arrays.copyOfRange(p, 5, 37));
                if (intact) {
                    FirmwareTaken.report("airoha role " + p[0], address, written);
                }
                reply(id, new byte[] {(byte) (intact ? 0 : 1), p[0]});
                return;
            }
            case COMMIT: {
                boolean both = p[0] == 3;
                if (this.state[0] == TRANSFERRED && (!both || this.state[1] == TRANSFERRED)) {
                    this.state[0] = COMMITTED;
                    if (both) {
                        this.state[1] = COMMITTED;
                    }
                    this.committed = true;
                }
                reply(id, concat(new byte[] {0}, le16(this.state[0]), le16(this.state[1])));
                return;
            }
            case RESET:
                this.resets++;
                this.state[0] = NO_STATE;
                this.state[1] = NO_STATE;
                reply(id, new byte[] {0});
                return;
            case CANCEL:
                this.state[0] = NO_STATE;
                this.state[1] = NO_STATE;
                reply(id, new byte[] {0});
                return;
            default:
                send(frame(0x5B, id, new byte[] {1}));
        }
    }

    /** Erases length bytes (whole 4 KB sectors) at address; a zero length erases nothing. */
    private void erase(int role, int address, int length) {
        int offset = address - PARTITION_ADDRESS[role];
        if (length > 0 && offset >= 0 && offset + length <= PARTITION_LENGTH) {
            Arrays.fill(this.flash[role], offset, offset + length, (byte) 0xFF);
        }
    }

    private void reply(int id, byte[] payload) {
        send(frame(0x5D, id, payload));
    }

    private static byte[] frame(int type, int id, byte[] payload) {
        int length = payload.length + 2;
        return concat(new byte[] {0x05, (byte) type, (byte) length, (byte) (length >> 8), (byte) id, (byte) (id >> 8)}, payload);
    }

    private static byte[] le(int value) {
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    private static byte[] le16(int value) {
        return new byte[] {(byte) value, (byte) (value >> 8)};
    }

    private static int le(byte[] bytes, int at) {
        return (bytes[at] & 0xFF) | (bytes[at + 1] & 0xFF) << 8 | (bytes[at + 2] & 0xFF) << 16 | (bytes[at + 3] & 0xFF) << 24;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
