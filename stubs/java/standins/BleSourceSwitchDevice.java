/*
 * Device stand-in: the BLE audio-source switch, a peripheral that picks the audio input and holds
 * the volume, preset EQ, a 32-point user PEQ with pre-gain and revision, the mic gain, and the
 * colour, language and serial numbers of its earbuds. It advertises through Robolectric's
 * LE-scanner shadow and serves its GATT service through the GATT shadows: every frame the app
 * writes to the command characteristic is answered, from the state kept here, as a notification
 * with the same id on the notification characteristic (A5 01 <id> <len> <payload>, fields
 * little-endian, every reply at full length whatever its status). A change of the preset EQ, a
 * PEQ commit and a change of mic gain are also notified (ids 134, 135, 136).
 *
 * The advertisement (chosen here; nothing in the app fixes it): the name in the scan response,
 * the service UUID 9ECA0000-..., and manufacturer-specific data under company id COMPANY_ID whose
 * bytes are [protocolId u8][protocolVersion u8][productId u16 LE][classicAddressHash u32 LE].
 */
package standins;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class BleSourceSwitchDevice {
    // Advertisement.
    public static final int COMPANY_ID = 0xFFFF; // the Bluetooth SIG's id for tests
    public static final int PROTOCOL_ID = 0x5C;
    public static final int PROTOCOL_VERSION = 1;
    public static final int PRODUCT_ID = 0x0A01;
    public static final long CLASSIC_ADDRESS_HASH = 0x8E3A41D7L;
    public static final int RSSI = -52;
    // What the device is.
    public static final int[] FIRMWARE = {1, 4, 2};
    public static final int[] SOURCES = {0x00, 0x01, 0x02, 0x03, 0x7F};
    public static final int PRESET_COUNT = 8;
    public static final int EDITABLE_PRESET = 7;
    public static final int POINT_COUNT = 32;
    public static final int MIC_MIN = -120;
    public static final int MIC_MAX = 240;
    public static final int MIC_STEP = 5;
    public static final int COLOR_ID = 2;
    public static final int LANGUAGE_ID = 1;
    public static final String LEFT_SN = "MDL24081500017";
    public static final String RIGHT_SN = "MDR24081500018";
    /** Reason byte of a preset change asked for by the app. */
    public static final int REASON_COMMAND = 1;
    /** COMMIT_PEQ actions: keep the edits, drop them, or go back to the flat curve. */
    public static final int COMMIT_SAVE = 0;
    public static final int COMMIT_DISCARD = 1;
    public static final int COMMIT_RESET = 2;
    /** How long a source switch takes before GET_AUDIO_SOURCE shows it. */
    public static final long SOURCE_SWITCH_MS = 300;

    private static final UUID SERVICE = UUID.fromString("9ECA0000-7F3A-4F32-9A38-A91B2C6E0100");
    private static final UUID COMMAND = UUID.fromString("9ECA0001-7F3A-4F32-9A38-A91B2C6E0100");
    private static final UUID NOTIFICATION = UUID.fromString("9ECA0003-7F3A-4F32-9A38-A91B2C6E0100");
    private static final int OK = 0;
    private static final int FALSE = 1;
    private static final int SAME_SOURCE = 3;
    private static final int REVISION_CONFLICT = 4;
    private static final int READ_ONLY_PRESET = 14;
    private static final int INVALID_OFFSET = 16;
    private static final int UNKNOWN = 255;

    public final String address;
    public final String name;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // State.
    public int source = SOURCES[0];
    public int volume = 64;
    public int preset = 0;
    public int micGain = 0;
    public int revision = 1;
    public boolean dirty;
    public boolean poweredOn = true;
    /** Per point: frequency Hz, gain 0.01 dB, Q 0.001, filter id; saved and being edited. */
    private int[][] savedPoints = flatPoints();
    private int[][] points = flatPoints();
    private int savedPreGain;
    private int preGain;
    private int switchingTo = -1;
    private final GattLink link;

    public BleSourceSwitchDevice(String address, String name) {
        this.address = address;
        this.name = name;
        this.link = new GattLink(address, SERVICE, COMMAND, NOTIFICATION, this::receive, () -> { });
    }

    /** Starts advertising; a GATT connection the app opens to this address is served here. */
    public BleSourceSwitchDevice attach() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(connection -> {
            if (poweredOn) {
                link.serve(connection);
            }
        });
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), RSSI, SystemClock.elapsedRealtimeNanos()));
        return this;
    }

    public boolean isConnected() {
        return link.isConnected();
    }

    /** The link drops as if the device went out of range. */
    public void dropLink() {
        link.drop();
    }

    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {2, 0x01, 0x06}, 0, 3);
        out.write(17);
        out.write(0x07); // complete list of 128-bit service UUIDs
        for (int i = 0; i < 8; i++) {
            out.write((int) (SERVICE.getLeastSignificantBits() >>> (8 * i)));
        }
        for (int i = 0; i < 8; i++) {
            out.write((int) (SERVICE.getMostSignificantBits() >>> (8 * i)));
        }
        byte[] data = {(byte) PROTOCOL_ID, (byte) PROTOCOL_VERSION, (byte) PRODUCT_ID, (byte) (PRODUCT_ID >> 8),
                (byte) CLASSIC_ADDRESS_HASH, (byte) (CLASSIC_ADDRESS_HASH >> 8), (byte) (CLASSIC_ADDRESS_HASH >> 16), (byte) (CLASSIC_ADDRESS_HASH >> 24)};
        out.write(3 + data.length);
        out.write(0xFF); // manufacturer-specific data
        out.write(COMPANY_ID);
        out.write(COMPANY_ID >> 8);
        out.write(data, 0, data.length);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        out.write(1 + nameBytes.length);
        out.write(0x09); // complete local name, in the scan response
        out.write(nameBytes, 0, nameBytes.length);
        return out.toByteArray();
    }

    private void receive(byte[] frame) {
        if (frame.length < 4 || (frame[0] & 0xff) != 0xA5 || frame[1] != 1 || frame.length < 4 + (frame[3] & 0xff)) {
            return; // not a frame of this protocol
        }
        int id = frame[2] & 0xff;
        byte[] p = Arrays.copyOfRange(frame, 4, 4 + (frame[3] & 0xff));
        switch (id) {
            case 0: // GET_FW_VERSION
                send(id, OK, FIRMWARE[0], FIRMWARE[1], FIRMWARE[2]);
                break;
            case 1: // GET_AUDIO_SOURCE
                send(id, OK, source);
                break;
            case 2: // SET_AUDIO_SOURCE
                setSource(u8(p, 0));
                break;
            case 3: { // GET_CAPABILITY
                int[] reply = new int[1 + SOURCES.length];
                System.arraycopy(SOURCES, 0, reply, 1, SOURCES.length);
                send(id, reply);
                break;
            }
            case 4: // SET_POWER_OFF: answers, then goes off and drops the link
                send(id, OK);
                poweredOn = false;
                handler.post(this::dropLink);
                break;
            case 5: // GET_DEVICE_VOLUME
                send(id, OK, volume);
                break;
            case 6: // SET_DEVICE_VOLUME
                volume = u8(p, 0);
                send(id, OK);
                break;
            case 7: // GET_PRESET_EQ
                send(id, OK, preset, PRESET_COUNT, EDITABLE_PRESET);
                break;
            case 8: { // SET_PRESET_EQ
                int next = u8(p, 0);
                send(id, next < PRESET_COUNT ? OK : FALSE);
                if (next < PRESET_COUNT && next != preset) {
                    int previous = preset;
                    preset = next;
                    send(134, OK, preset, previous, REASON_COMMAND);
                }
                break;
            }
            case 9: // GET_PEQ_CONFIG
                send(id, OK, EDITABLE_PRESET, POINT_COUNT, revision, revision >> 8, preGain, preGain >> 8, dirty ? 1 : 0);
                break;
            case 10: // SET_PEQ_PREGAIN: [preset, preGain i16]
                if (u8(p, 0) != EDITABLE_PRESET) {
                    send(id, READ_ONLY_PRESET);
                } else {
                    preGain = i16(p, 1);
                    dirty = true;
                    send(id, OK);
                }
                break;
            case 11: { // GET_PEQ_POINT
                int index = u8(p, 0);
                sendPoint(id, index < POINT_COUNT ? OK : INVALID_OFFSET, index, index < POINT_COUNT ? points[index] : new int[4]);
                break;
            }
            case 12: { // SET_PEQ_POINT: [index, frequency u16, gain i16, Q u16, filter]
                int index = u8(p, 0);
                int[] point = {u16(p, 1), i16(p, 3), u16(p, 5), u8(p, 7)};
                boolean valid = point[0] >= 20 && point[0] <= 20000 && point[2] >= 1 && point[3] <= 7;
                if (index < POINT_COUNT && valid) {
                    points[index] = point;
                    dirty = true;
                }
                sendPoint(id, index >= POINT_COUNT ? INVALID_OFFSET : valid ? OK : FALSE, index, point);
                break;
            }
            case 13: // COMMIT_PEQ: [action, expected revision u16]
                commit(u8(p, 0), u16(p, 1));
                break;
            case 14: // GET_MIC_GAIN
                sendMicGain(id, OK);
                break;
            case 15: { // SET_MIC_GAIN
                int gain = i16(p, 0);
                boolean valid = gain >= MIC_MIN && gain <= MIC_MAX;
                boolean changed = valid && gain != micGain;
                if (valid) {
                    micGain = gain;
                }
                sendMicGain(id, valid ? OK : FALSE);
                if (changed) {
                    sendMicGain(136, OK);
                }
                break;
            }
            case 17: // GET_EARBUD_COLOR
                send(id, OK, COLOR_ID);
                break;
            case 19: // GET_EARBUD_LANGUAGE
                send(id, OK, LANGUAGE_ID);
                break;
            case 21: // GET_EARBUD_SN_LEFT
            case 23: // GET_EARBUD_SN_RIGHT
                sendSnChunk(id, id == 21 ? LEFT_SN : RIGHT_SN, u8(p, 0));
                break;
            default:
                send(id, UNKNOWN);
        }
    }

    private void setSource(int target) {
        boolean supported = Arrays.stream(SOURCES).anyMatch(s -> s == target);
        if (!supported) {
            send(2, FALSE);
        } else if (target == source || target == switchingTo) {
            send(2, SAME_SOURCE);
        } else {
            send(2, OK);
            switchingTo = target;
            handler.postDelayed(() -> {
                source = target;
                switchingTo = -1;
            }, SOURCE_SWITCH_MS);
        }
    }

    private void commit(int action, int expectedRevision) {
        if (expectedRevision != revision || action > COMMIT_RESET) {
            send(13, expectedRevision != revision ? REVISION_CONFLICT : FALSE, revision, revision >> 8, preset, dirty ? 1 : 0);
            return;
        }
        if (action == COMMIT_DISCARD) {
            points = copy(savedPoints);
            preGain = savedPreGain;
        } else {
            if (action == COMMIT_RESET) {
                points = flatPoints();
                preGain = 0;
            }
            savedPoints = copy(points);
            savedPreGain = preGain;
            revision = (revision + 1) & 0xFFFF;
        }
        dirty = false;
        send(13, OK, revision, revision >> 8, preset, 0);
        if (action != COMMIT_DISCARD) {
            send(135, OK, revision, revision >> 8, preset);
        }
    }

    private void sendPoint(int id, int status, int index, int[] point) {
        send(id, status, index, point[0], point[0] >> 8, point[1], point[1] >> 8, point[2], point[2] >> 8, point[3]);
    }

    private void sendMicGain(int id, int status) {
        send(id, status, micGain, micGain >> 8, MIC_MIN, MIC_MIN >> 8, MIC_MAX, MIC_MAX >> 8, MIC_STEP, MIC_STEP >> 8);
    }

    private void sendSnChunk(int id, String sn, int offset) {
        byte[] text = Arrays.copyOf(sn.getBytes(StandardCharsets.US_ASCII), 20);
        boolean valid = offset == 0 || offset == 10;
        int[] reply = new int[14];
        reply[0] = valid ? OK : INVALID_OFFSET;
        reply[1] = 20;
        reply[2] = offset;
        reply[3] = 10;
        for (int i = 0; valid && i < 10; i++) {
            reply[4 + i] = text[offset + i];
        }
        send(id, reply);
    }

    /** Sends a frame as a notification, once the app has enabled notifications. */
    private void send(int id, int... payload) {
        if (!link.notifying()) {
            return;
        }
        byte[] frame = new byte[4 + payload.length];
        frame[0] = (byte) 0xA5;
        frame[1] = 1;
        frame[2] = (byte) id;
        frame[3] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[4 + i] = (byte) payload[i];
        }
        link.send(frame);
    }

    private static int[][] flatPoints() {
        int[][] flat = new int[POINT_COUNT][];
        for (int i = 0; i < POINT_COUNT; i++) {
            // Spread over 20 Hz..20 kHz on a log scale, 0 dB, Q 0.707, peaking.
            flat[i] = new int[] {(int) Math.round(20 * Math.pow(1000, i / (POINT_COUNT - 1.0))), 0, 707, 0};
        }
        return flat;
    }

    private static int[][] copy(int[][] source) {
        int[][] copy = new int[source.length][];
        for (int i = 0; i < source.length; i++) {
            copy[i] = source[i].clone();
        }
        return copy;
    }

    private static int u8(byte[] p, int at) {
        return at < p.length ? p[at] & 0xff : 0;
    }

    private static int u16(byte[] p, int at) {
        return u8(p, at) | u8(p, at + 1) << 8;
    }

    private static int i16(byte[] p, int at) {
        return (short) u16(p, at);
    }
}
