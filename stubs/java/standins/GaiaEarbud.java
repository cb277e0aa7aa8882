/*
 * Device stand-in, not a device: a GAIA V3 earbud on classic Bluetooth. It answers the frames the
 * app's GAIA client writes to its RFCOMM socket from state it keeps: the Basic feature (feature
 * list, device information, notification registration) and the DAC gain feature (a set index
 * reads back), and the upgrade feature (it takes an image in chunks, checks its size, asks for
 * the transfer to be confirmed, and keeps the confirmed image as its firmware). The settings
 * features (EQ, ANC, spatial audio, codecs, touch, power, voice, ...) keep each value a set command
 * gives and answer it to the matching get; battery levels, the multipoint devices and the audio
 * file storage's volume and playback are kept too. A command of a feature or id it does not know
 * gets an error packet. GaiaGattEarbud is the same earbud reached over LE GATT.
 */
package standins;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

public class GaiaEarbud extends RfcommDevice {
    // The bytes this client's GAIA core chose, as the earbud reads and writes them.
    /** Frame: start byte, version, packet length on 2 bytes (big-endian), then the packet. */
    static final int START_OF_FRAME = 0xFF;
    static final int FRAME_VERSION = 0x03;
    /** Packet: vendor on 2 bytes, then feature (7 bits) | type (2 bits) | command (7 bits), then payload. */
    static final int VENDOR_QTIL = 0x001D;
    static final int TYPE_COMMAND = 0;
    static final int TYPE_NOTIFICATION = 1;
    static final int TYPE_RESPONSE = 2;
    static final int TYPE_ERROR = 3;
    /** Error status bytes. */
    static final int STATUS_FEATURE_NOT_SUPPORTED = 0x00;
    static final int STATUS_COMMAND_NOT_SUPPORTED = 0x01;
    static final int STATUS_INVALID_PARAMETER = 0x05;
    /** Feature ids. */
    static final int FEATURE_BASIC = 0x00;
    static final int FEATURE_UPGRADE = 0x06;
    static final int FEATURE_DAC_GAIN = 0x15;
    static final int FEATURE_EARBUD = 0x01;
    static final int FEATURE_AUDIO_CURATION = 0x03;
    static final int FEATURE_BATTERY = 0x04;
    static final int FEATURE_MUSIC_PROCESSING = 0x05;
    static final int FEATURE_ANC_V2 = 0x10;
    static final int FEATURE_AUDIO_FILE_STORAGE = 0x11;
    static final int FEATURE_AUDIO_RESOURCE = 0x12;
    static final int FEATURE_BT_ADDRESS = 0x13;
    static final int FEATURE_CODEC_TYPE = 0x14;
    static final int FEATURE_DYBASS = 0x16;
    static final int FEATURE_LED = 0x17;
    static final int FEATURE_LIGHT_SENSOR = 0x18;
    static final int FEATURE_LR_CHANNEL = 0x19;
    static final int FEATURE_TOUCHV3 = 0x1A;
    static final int FEATURE_ONEBRINGTWO = 0x1B;
    static final int FEATURE_POWER_CONTROL = 0x1C;
    static final int FEATURE_POWER_TIMEOUT = 0x1D;
    static final int FEATURE_SPATIAL_AUDIO = 0x1E;
    static final int FEATURE_TOUCHV4 = 0x1F;
    static final int FEATURE_TOUCHV2 = 0x20;
    static final int FEATURE_VOICE = 0x21;
    /** Basic commands. */
    static final int BASIC_GET_GAIA_VERSION = 0x00;
    static final int BASIC_GET_SUPPORTED_FEATURES = 0x01;
    static final int BASIC_GET_SERIAL_NUMBER = 0x02;
    static final int BASIC_GET_VARIANT_NAME = 0x03;
    static final int BASIC_GET_APPLICATION_VERSION = 0x04;
    static final int BASIC_REGISTER_NOTIFICATION = 0x05;
    static final int BASIC_GET_EARBUD_COLOR = 0x06;
    static final int BASIC_GET_EARBUD_LANG = 0x07;
    static final int BASIC_GET_EARBUD_SN_L = 0x08;
    static final int BASIC_GET_EARBUD_SN_R = 0x09;
    /** Also the notification sent to a registered client when the status changes. */
    static final int BASIC_GET_TWS_CONNECTION_STATUS = 0x0A;
    /** DAC gain commands. */
    static final int GAIN_GET = 0x01;
    static final int GAIN_SET = 0x02;
    /** Upgrade commands: START [size u32], DATA [offset u32][chunk], VALIDATE, CONFIRM [confirmation][option], ABORT. */
    static final int UPGRADE_START = 0x01;
    static final int UPGRADE_DATA = 0x02;
    static final int UPGRADE_VALIDATE = 0x03;
    static final int UPGRADE_CONFIRM = 0x04;
    static final int UPGRADE_ABORT = 0x05;
    /** Upgrade notification [confirmation], and its confirmation and option bytes. */
    static final int UPGRADE_CONFIRMATION_REQUIRED = 0x01;
    static final int CONFIRMATION_TRANSFER_COMPLETE = 0x00;
    static final int OPTION_CONFIRM = 0x00;
    /** EQ: [band count, 0 for all] → bands; [first][last][total gain s16][bands]; PEQ coefficients; store them. */
    static final int EQ_GET_USER_SET = 0x04;
    static final int EQ_SET_USER_SET = 0x05;
    static final int EQ_SET_AIROHA_PEQ = 0x06;
    static final int EQ_SET_AIROHA_NV_ID = 0x07;
    /** A band: frequency u16, Q in hundredths u16, type u8, gain in hundredths s16. */
    static final int EQ_BAND_SIZE = 7;
    static final int EQ_BANDS = 10;
    /** ANC (audio curation): [5 bytes applied at once][5 bytes kept]; the kept ones answer GET 0x03. */
    static final int AC_GET_SWITCH_CONF = 0x03;
    static final int AC_SET_ACTIONS = 0x04;
    /** ANC v2: mode get/set 3/4, switch configuration get/set 41/42; notifications 1 (mode), 2 (configuration). */
    static final int ANC_V2_GET_MODE = 0x03;
    static final int ANC_V2_NOTIFY_MODE = 0x01;
    /** Battery: → [battery]...; [battery]... → [battery, level]... (single 0, left 1, right 2, case 3). */
    static final int BATTERY_GET_SUPPORTED = 0x01;
    static final int BATTERY_GET_LEVELS = 0x02;
    /** Multipoint: current device, next device ([number][address 6][UTF-8 name]), disconnect [address 6]. */
    static final int ONEBRINGTWO_GET_CURRENT = 0x05;
    static final int ONEBRINGTWO_GET_NEXT = 0x06;
    static final int ONEBRINGTWO_DISCONNECT = 0x07;
    /** Voice: → [enabled, volume, index]; set [enabled, volume, index] or [1, index]. */
    static final int VOICE_GET = 0x01;
    static final int VOICE_SET = 0x02;
    /** Power control: power off [command]. */
    static final int POWER_OFF = 0x01;
    /** Audio file storage: play a file, stop; playback status (also notified); volume set/get. */
    static final int AFS_PLAY_FILE = 0x30;
    static final int AFS_STOP_PLAYBACK = 0x31;
    static final int AFS_GET_PLAYBACK_STATUS = 0x32;
    static final int AFS_SET_VOLUME = 0x38;
    static final int AFS_GET_VOLUME = 0x39;

    // The earbud's state.
    public volatile int gaiaVersion = 3;
    public volatile String applicationVersion = "1.0.0";
    public volatile String serialNumber = "SN0000000001";
    public volatile String variantName = "GAIA-EARBUD";
    public volatile int color = 1;
    public volatile int language = 0;
    public volatile String serialNumberLeft = "SNL0000001";
    public volatile String serialNumberRight = "SNR0000001";
    public volatile int gainIndex = 0;
    /** The image running on the earbud; an upgrade replaces it once confirmed. */
    public volatile byte[] firmware = new byte[0];
    private volatile int twsConnectionStatus = 1;
    /** The features the earbud lists (each at version 1); take one out before the app connects. */
    public final Set<Integer> features = new ConcurrentSkipListSet<>(Arrays.asList(FEATURE_BASIC, FEATURE_EARBUD,
            FEATURE_AUDIO_CURATION, FEATURE_BATTERY, FEATURE_MUSIC_PROCESSING, FEATURE_UPGRADE, FEATURE_ANC_V2,
            FEATURE_AUDIO_FILE_STORAGE, FEATURE_AUDIO_RESOURCE, FEATURE_BT_ADDRESS, FEATURE_CODEC_TYPE,
            FEATURE_DAC_GAIN, FEATURE_DYBASS, FEATURE_LED, FEATURE_LIGHT_SENSOR, FEATURE_LR_CHANNEL, FEATURE_TOUCHV3,
            FEATURE_ONEBRINGTWO, FEATURE_POWER_CONTROL, FEATURE_POWER_TIMEOUT, FEATURE_SPATIAL_AUDIO, FEATURE_TOUCHV4,
            FEATURE_TOUCHV2, FEATURE_VOICE));
    /** The kept values, by feature << 8 | get command; a set command gives the get command it writes. */
    private final Map<Integer, byte[]> settings = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> setters = new ConcurrentHashMap<>();
    /** EQ_BANDS bands of the user set, and its total gain in hundredths of a dB. */
    private final byte[] eqBands = new byte[EQ_BANDS * EQ_BAND_SIZE];
    public volatile int eqTotalGain = 0;
    public volatile byte[] airohaCoefficients = new byte[0];
    /** Battery levels in percent: single device (not fitted), left, right, case. */
    public final int[] batteryLevels = {-1, 80, 75, 50};
    private volatile byte[] currentDevice = device(1, "Phone A", 0x11);
    private volatile byte[] nextDevice = device(2, "Phone B", 0x22);
    private volatile byte[] voice = {1, 8, 0};
    /** The last power-off command, -1 before any. */
    public volatile int powerOff = -1;
    private volatile int afsVolume = 10;
    private volatile int afsPlaying = 0;
    private ByteArrayOutputStream upgradeImage;
    private int upgradeSize;
    private final Set<Integer> registered = new HashSet<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public GaiaEarbud(String address, String name) {
        super(address, name);
        byte[] touch = {0x12, 0x34, 0x56, 0x12, 0x34, 0x56, 0x12};
        setting(FEATURE_AUDIO_RESOURCE, 1, 2, 0);
        setting(FEATURE_BT_ADDRESS, 1, 2, 0x12, 0x34, 0x56, 0x78, 0x9A, 0xBC);
        setting(FEATURE_CODEC_TYPE, 1, 3, 0);
        setting(FEATURE_CODEC_TYPE, 2, 4, 0);
        setting(FEATURE_CODEC_TYPE, 5, 6, 0);
        setting(FEATURE_DYBASS, 1, 2, 0);
        setting(FEATURE_LED, 1, 2, 1);
        setting(FEATURE_LIGHT_SENSOR, 1, 2, 0);
        setting(FEATURE_LR_CHANNEL, 1, 2, 0);
        setting(FEATURE_ONEBRINGTWO, 1, 2, 0);
        setting(FEATURE_ONEBRINGTWO, 3, 4, 60);
        setting(FEATURE_POWER_TIMEOUT, 1, 2, 1, 10);
        setting(FEATURE_POWER_TIMEOUT, 3, 4, 1, 5);
        setting(FEATURE_SPATIAL_AUDIO, 1, 2, 0);
        setting(FEATURE_SPATIAL_AUDIO, 3, 4, 0);
        settings.put(FEATURE_TOUCHV2 << 8 | 1, Arrays.copyOf(touch, 5));
        setting(FEATURE_TOUCHV2, 2, 3, Arrays.copyOf(touch, 5));
        settings.put(FEATURE_TOUCHV3 << 8 | 1, touch);
        setting(FEATURE_TOUCHV3, 2, 3, touch);
        setting(FEATURE_TOUCHV4, 1, 2, 0);
        settings.put(FEATURE_TOUCHV4 << 8 | 3, Arrays.copyOf(touch, 5));
        setting(FEATURE_TOUCHV4, 4, 5, Arrays.copyOf(touch, 5));
        settings.put(FEATURE_MUSIC_PROCESSING << 8 | 1, new byte[]{1});
        setting(FEATURE_MUSIC_PROCESSING, 2, 3, 0);
        setting(FEATURE_AUDIO_CURATION, 1, 2, 0);
        settings.put(FEATURE_AUDIO_CURATION << 8 | AC_GET_SWITCH_CONF, new byte[]{-1, -1, -1, -1, 0});
        setting(FEATURE_ANC_V2, ANC_V2_GET_MODE, 4, 0);
        setting(FEATURE_ANC_V2, 41, 42, 0xFF, 0xFF, 0xFF, 0xFF, 0);
        // Buttons: enabled, then position | action (L 0x10, R 0x20; single click 1, double click 2).
        byte[] buttons = {3, 1, 0x11, 0x12, 1, 0x21};
        settings.put(FEATURE_EARBUD << 8 | 1, buttons);
        setting(FEATURE_EARBUD, 2, 3, buttons);
        int[] frequencies = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
        for (int band = 0; band < EQ_BANDS; band++) {
            int at = band * EQ_BAND_SIZE;
            eqBands[at] = (byte) (frequencies[band] >> 8);
            eqBands[at + 1] = (byte) frequencies[band];
            eqBands[at + 3] = 100;
        }
    }

    private void setting(int feature, int get, int set, int... value) {
        byte[] bytes = new byte[value.length];
        for (int i = 0; i < value.length; i++) {
            bytes[i] = (byte) value[i];
        }
        setting(feature, get, set, bytes);
    }

    private void setting(int feature, int get, int set, byte[] value) {
        settings.put(feature << 8 | get, value);
        setters.put(feature << 8 | set, get);
    }

    private static byte[] device(int number, String name, int address) {
        byte[] text = text(name);
        byte[] device = new byte[7 + text.length];
        device[0] = (byte) number;
        Arrays.fill(device, 1, 7, (byte) address);
        System.arraycopy(text, 0, device, 7, text.length);
        return device;
    }

    @Override
    protected void onConnected() {
        synchronized (registered) {
            registered.clear();
        }
        received.reset();
        upgradeImage = null;
    }

    /** Changes the TWS status; a client registered for Basic notifications is told. */
    public void setTwsConnectionStatus(int status) {
        twsConnectionStatus = status;
        notifyRegistered(FEATURE_BASIC, BASIC_GET_TWS_CONNECTION_STATUS, new byte[]{(byte) status});
    }

    /** The ANC v2 mode changes on the earbud (its button); a client registered for ANC v2 is told. */
    public void changeAncV2Mode(int mode) {
        settings.put(FEATURE_ANC_V2 << 8 | ANC_V2_GET_MODE, new byte[]{(byte) mode});
        notifyRegistered(FEATURE_ANC_V2, ANC_V2_NOTIFY_MODE, new byte[]{(byte) mode});
    }

    private void notifyRegistered(int feature, int notification, byte[] data) {
        boolean notify;
        synchronized (registered) {
            notify = registered.contains(feature);
        }
        if (notify && isConnected()) {
            out(frame(feature, TYPE_NOTIFICATION, notification, data));
        }
    }

    @Override
    protected void onReceive(byte[] data) {
        received.write(data, 0, data.length);
        byte[] bytes = received.toByteArray();
        int start = 0;
        while (bytes.length - start >= 4) {
            if ((bytes[start] & 0xFF) != START_OF_FRAME || (bytes[start + 1] & 0xFF) != FRAME_VERSION) {
                start++;
                continue;
            }
            int length = (bytes[start + 2] & 0xFF) << 8 | (bytes[start + 3] & 0xFF);
            if (bytes.length - start < 4 + length) {
                break;
            }
            onPacket(bytes, start + 4, length);
            start += 4 + length;
        }
        received.reset();
        received.write(bytes, start, bytes.length - start);
    }

    /** A framed packet to the app, over the RFCOMM link. */
    protected void out(byte[] frame) {
        send(frame);
    }

    void onPacket(byte[] bytes, int offset, int length) {
        if (length < 4) {
            return;
        }
        int vendor = (bytes[offset] & 0xFF) << 8 | (bytes[offset + 1] & 0xFF);
        int description = (bytes[offset + 2] & 0xFF) << 8 | (bytes[offset + 3] & 0xFF);
        int feature = description >> 9 & 0x7F;
        int type = description >> 7 & 0x03;
        int command = description & 0x7F;
        byte[] payload = new byte[length - 4];
        System.arraycopy(bytes, offset + 4, payload, 0, payload.length);
        if (type != TYPE_COMMAND) {
            return;
        }
        if (vendor != VENDOR_QTIL) {
            out(error(feature, command, STATUS_FEATURE_NOT_SUPPORTED));
        } else if (feature == FEATURE_BASIC) {
            onBasic(command, payload);
        } else if (feature == FEATURE_DAC_GAIN) {
            onGain(command, payload);
        } else if (feature == FEATURE_UPGRADE) {
            onUpgrade(command, payload);
        } else if (features.contains(feature)) {
            onSetting(feature, command, payload);
        } else {
            out(error(feature, command, STATUS_FEATURE_NOT_SUPPORTED));
        }
    }

    private void onBasic(int command, byte[] payload) {
        switch (command) {
            case BASIC_GET_GAIA_VERSION:
                respond(FEATURE_BASIC, command, new byte[]{(byte) gaiaVersion});
                break;
            case BASIC_GET_SUPPORTED_FEATURES:
                byte[] listed = new byte[features.size() * 2];
                int at = 0;
                for (int listedFeature : features) {
                    listed[at++] = (byte) listedFeature;
                    listed[at++] = 1;
                }
                respond(FEATURE_BASIC, command, listed);
                break;
            case BASIC_GET_SERIAL_NUMBER:
                respond(FEATURE_BASIC, command, text(serialNumber));
                break;
            case BASIC_GET_VARIANT_NAME:
                respond(FEATURE_BASIC, command, text(variantName));
                break;
            case BASIC_GET_APPLICATION_VERSION:
                respond(FEATURE_BASIC, command, text(applicationVersion));
                break;
            case BASIC_REGISTER_NOTIFICATION:
                if (payload.length != 1 || !isListed(payload[0] & 0xFF)) {
                    out(error(FEATURE_BASIC, command, STATUS_INVALID_PARAMETER));
                    return;
                }
                synchronized (registered) {
                    registered.add(payload[0] & 0xFF);
                }
                respond(FEATURE_BASIC, command, new byte[0]);
                break;
            case BASIC_GET_EARBUD_COLOR:
                respond(FEATURE_BASIC, command, new byte[]{(byte) color});
                break;
            case BASIC_GET_EARBUD_LANG:
                respond(FEATURE_BASIC, command, new byte[]{(byte) language});
                break;
            case BASIC_GET_EARBUD_SN_L:
                respond(FEATURE_BASIC, command, text(serialNumberLeft));
                break;
            case BASIC_GET_EARBUD_SN_R:
                respond(FEATURE_BASIC, command, text(serialNumberRight));
                break;
            case BASIC_GET_TWS_CONNECTION_STATUS:
                respond(FEATURE_BASIC, command, new byte[]{(byte) twsConnectionStatus});
                break;
            default:
                out(error(FEATURE_BASIC, command, STATUS_COMMAND_NOT_SUPPORTED));
        }
    }

    private void onGain(int command, byte[] payload) {
        if (command == GAIN_GET) {
            respond(FEATURE_DAC_GAIN, command, new byte[]{(byte) gainIndex});
        } else if (command == GAIN_SET && payload.length == 1) {
            gainIndex = payload[0];
            respond(FEATURE_DAC_GAIN, command, new byte[0]);
        } else {
            out(error(FEATURE_DAC_GAIN, command, command == GAIN_SET ? STATUS_INVALID_PARAMETER : STATUS_COMMAND_NOT_SUPPORTED));
        }
    }

    private void onUpgrade(int command, byte[] payload) {
        switch (command) {
            case UPGRADE_START:
                if (payload.length != 4) {
                    break;
                }
                upgradeSize = uint32(payload, 0);
                upgradeImage = new ByteArrayOutputStream();
                respond(FEATURE_UPGRADE, command, new byte[0]);
                return;
            case UPGRADE_DATA:
                if (upgradeImage == null || payload.length < 4 || uint32(payload, 0) != upgradeImage.size()
                        || upgradeImage.size() + payload.length - 4 > upgradeSize) {
                    break;
                }
                upgradeImage.write(payload, 4, payload.length - 4);
                respond(FEATURE_UPGRADE, command, new byte[0]);
                return;
            case UPGRADE_VALIDATE:
                if (upgradeImage == null || upgradeImage.size() != upgradeSize) {
                    break;
                }
                respond(FEATURE_UPGRADE, command, new byte[0]);
                out(frame(FEATURE_UPGRADE, TYPE_NOTIFICATION, UPGRADE_CONFIRMATION_REQUIRED,
                        new byte[]{CONFIRMATION_TRANSFER_COMPLETE}));
                return;
            case UPGRADE_CONFIRM:
                if (upgradeImage == null || upgradeImage.size() != upgradeSize || payload.length != 2
                        || payload[0] != CONFIRMATION_TRANSFER_COMPLETE) {
                    break;
                }
                if (payload[1] == OPTION_CONFIRM) {
                    firmware = upgradeImage.toByteArray();
                    FirmwareTaken.report("gaia", address, firmware);
                }
                upgradeImage = null;
                respond(FEATURE_UPGRADE, command, new byte[0]);
                return;
            case UPGRADE_ABORT:
                upgradeImage = null;
                respond(FEATURE_UPGRADE, command, new byte[0]);
                return;
            default:
                out(error(FEATURE_UPGRADE, command, STATUS_COMMAND_NOT_SUPPORTED));
                return;
        }
        out(error(FEATURE_UPGRADE, command, STATUS_INVALID_PARAMETER));
    }

    private static int uint32(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) << 24 | (bytes[offset + 1] & 0xFF) << 16 | (bytes[offset + 2] & 0xFF) << 8
                | (bytes[offset + 3] & 0xFF);
    }

    private boolean isListed(int feature) {
        return features.contains(feature);
    }

    /** A command of a settings feature: a get answers the kept value, a set keeps its payload. */
    private void onSetting(int feature, int command, byte[] payload) {
        if (onSpecial(feature, command, payload)) {
            return;
        }
        byte[] value = settings.get(feature << 8 | command);
        Integer get = setters.get(feature << 8 | command);
        if (value != null) {
            respond(feature, command, value);
        } else if (get == null) {
            out(error(feature, command, STATUS_COMMAND_NOT_SUPPORTED));
        } else if (payload.length == 0
                || payload.length != settings.get(feature << 8 | get).length && feature != FEATURE_EARBUD) {
            out(error(feature, command, STATUS_INVALID_PARAMETER));
        } else {
            settings.put(feature << 8 | get, payload);
            respond(feature, command, new byte[0]);
        }
    }

    /** The commands that are more than one kept value; false for the others. */
    private boolean onSpecial(int feature, int command, byte[] payload) {
        switch (feature << 8 | command) {
            case FEATURE_MUSIC_PROCESSING << 8 | EQ_GET_USER_SET:
                int count = payload.length > 0 && payload[0] > 0 && payload[0] <= EQ_BANDS ? payload[0] : EQ_BANDS;
                respond(feature, command, Arrays.copyOf(eqBands, count * EQ_BAND_SIZE));
                return true;
            case FEATURE_MUSIC_PROCESSING << 8 | EQ_SET_USER_SET:
                if (payload.length < 4 || payload[0] < 0 || payload[0] > payload[1] || payload[1] >= EQ_BANDS
                        || payload.length != 4 + (payload[1] - payload[0] + 1) * EQ_BAND_SIZE) {
                    break;
                }
                eqTotalGain = (short) ((payload[2] & 0xFF) << 8 | (payload[3] & 0xFF));
                System.arraycopy(payload, 4, eqBands, payload[0] * EQ_BAND_SIZE, payload.length - 4);
                respond(feature, command, new byte[0]);
                return true;
            case FEATURE_MUSIC_PROCESSING << 8 | EQ_SET_AIROHA_PEQ:
                airohaCoefficients = payload;
                // fall through
            case FEATURE_MUSIC_PROCESSING << 8 | EQ_SET_AIROHA_NV_ID:
                respond(feature, command, new byte[0]);
                return true;
            case FEATURE_AUDIO_CURATION << 8 | AC_SET_ACTIONS:
                if (payload.length != 10) {
                    break;
                }
                settings.put(feature << 8 | AC_GET_SWITCH_CONF, Arrays.copyOfRange(payload, 5, 10));
                respond(feature, command, new byte[0]);
                return true;
            case FEATURE_BATTERY << 8 | BATTERY_GET_SUPPORTED:
                respond(feature, command, new byte[]{1, 2, 3});
                return true;
            case FEATURE_BATTERY << 8 | BATTERY_GET_LEVELS:
                ByteArrayOutputStream levels = new ByteArrayOutputStream();
                for (byte battery : payload) {
                    if (battery > 0 && battery < batteryLevels.length) {
                        levels.write(battery);
                        levels.write(batteryLevels[battery]);
                    }
                }
                respond(feature, command, levels.toByteArray());
                return true;
            case FEATURE_ONEBRINGTWO << 8 | ONEBRINGTWO_GET_CURRENT:
                respond(feature, command, currentDevice);
                return true;
            case FEATURE_ONEBRINGTWO << 8 | ONEBRINGTWO_GET_NEXT:
                respond(feature, command, nextDevice);
                return true;
            case FEATURE_ONEBRINGTWO << 8 | ONEBRINGTWO_DISCONNECT:
                byte[] none = new byte[7];
                if (Arrays.equals(payload, Arrays.copyOfRange(currentDevice, 1, 7))) {
                    currentDevice = none;
                } else if (Arrays.equals(payload, Arrays.copyOfRange(nextDevice, 1, 7))) {
                    nextDevice = none;
                } else {
                    break;
                }
                respond(feature, command, new byte[0]);
                return true;
            case FEATURE_VOICE << 8 | VOICE_GET:
                respond(feature, command, voice);
                return true;
            case FEATURE_VOICE << 8 | VOICE_SET:
                if (payload.length == 3) {
                    voice = payload;
                } else if (payload.length == 2 && payload[0] == 1) {
                    voice = new byte[]{voice[0], voice[1], payload[1]};
                } else {
                    break;
                }
                respond(feature, command, new byte[0]);
                return true;
            case FEATURE_POWER_CONTROL << 8 | POWER_OFF:
                if (payload.length != 1) {
                    break;
                }
                powerOff = payload[0];
                respond(feature, command, new byte[0]);
                return true;
            case FEATURE_AUDIO_FILE_STORAGE << 8 | AFS_SET_VOLUME:
                if (payload.length != 1) {
                    break;
                }
                afsVolume = payload[0];
                respond(feature, command, new byte[0]);
                return true;
            case FEATURE_AUDIO_FILE_STORAGE << 8 | AFS_GET_VOLUME:
                respond(feature, command, new byte[]{(byte) afsVolume});
                return true;
            case FEATURE_AUDIO_FILE_STORAGE << 8 | AFS_GET_PLAYBACK_STATUS:
                respond(feature, command, new byte[]{(byte) afsPlaying});
                return true;
            case FEATURE_AUDIO_FILE_STORAGE << 8 | AFS_PLAY_FILE:
            case FEATURE_AUDIO_FILE_STORAGE << 8 | AFS_STOP_PLAYBACK:
                // Nothing registers these notifications: the earbud reports the playback it was asked for.
                afsPlaying = command == AFS_PLAY_FILE ? 1 : 0;
                respond(feature, command, new byte[0]);
                out(frame(feature, TYPE_NOTIFICATION, AFS_GET_PLAYBACK_STATUS, new byte[]{(byte) afsPlaying}));
                return true;
            default:
                // Other audio file storage commands are not kept by this earbud.
                if (feature == FEATURE_AUDIO_FILE_STORAGE) {
                    out(error(feature, command, STATUS_COMMAND_NOT_SUPPORTED));
                    return true;
                }
                return false;
        }
        out(error(feature, command, STATUS_INVALID_PARAMETER));
        return true;
    }

    private void respond(int feature, int command, byte[] payload) {
        out(frame(feature, TYPE_RESPONSE, command, payload));
    }

    private static byte[] error(int feature, int command, int status) {
        return frame(feature, TYPE_ERROR, command, new byte[]{(byte) status});
    }

    private static byte[] text(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] frame(int feature, int type, int command, byte[] payload) {
        int length = 4 + payload.length;
        byte[] frame = new byte[4 + length];
        int description = (feature & 0x7F) << 9 | (type & 0x03) << 7 | (command & 0x7F);
        frame[0] = (byte) START_OF_FRAME;
        frame[1] = (byte) FRAME_VERSION;
        frame[2] = (byte) (length >> 8);
        frame[3] = (byte) length;
        frame[4] = (byte) (VENDOR_QTIL >> 8);
        frame[5] = (byte) VENDOR_QTIL;
        frame[6] = (byte) (description >> 8);
        frame[7] = (byte) description;
        System.arraycopy(payload, 0, frame, 8, payload.length);
        return frame;
    }
}
