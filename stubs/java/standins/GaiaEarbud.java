/*
 * Device stand-in, not a device: a GAIA V3 earbud on classic Bluetooth. It answers the frames the
 * app's GAIA client writes to its RFCOMM socket from state it keeps: the Basic feature (feature
 * list, device information, notification registration) and the DAC gain feature (a set index
 * reads back), and the upgrade feature (it takes an image in chunks, checks its size, asks for
 * the transfer to be confirmed, and keeps the confirmed image as its firmware). A command of a
 * feature or id it does not know gets an error packet.
 */
package standins;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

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
    private ByteArrayOutputStream upgradeImage;
    private int upgradeSize;
    private final Set<Integer> registered = new HashSet<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public GaiaEarbud(String address, String name) {
        super(address, name);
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
        boolean notify;
        synchronized (registered) {
            notify = registered.contains(FEATURE_BASIC);
        }
        if (notify && isConnected()) {
            send(frame(FEATURE_BASIC, TYPE_NOTIFICATION, BASIC_GET_TWS_CONNECTION_STATUS, new byte[]{(byte) status}));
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

    private void onPacket(byte[] bytes, int offset, int length) {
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
            send(error(feature, command, STATUS_FEATURE_NOT_SUPPORTED));
        } else if (feature == FEATURE_BASIC) {
            onBasic(command, payload);
        } else if (feature == FEATURE_DAC_GAIN) {
            onGain(command, payload);
        } else if (feature == FEATURE_UPGRADE) {
            onUpgrade(command, payload);
        } else {
            send(error(feature, command, STATUS_FEATURE_NOT_SUPPORTED));
        }
    }

    private void onBasic(int command, byte[] payload) {
        switch (command) {
            case BASIC_GET_GAIA_VERSION:
                respond(FEATURE_BASIC, command, new byte[]{(byte) gaiaVersion});
                break;
            case BASIC_GET_SUPPORTED_FEATURES:
                respond(FEATURE_BASIC, command, new byte[]{FEATURE_BASIC, 1, FEATURE_DAC_GAIN, 1, FEATURE_UPGRADE, 1});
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
                    send(error(FEATURE_BASIC, command, STATUS_INVALID_PARAMETER));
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
                send(error(FEATURE_BASIC, command, STATUS_COMMAND_NOT_SUPPORTED));
        }
    }

    private void onGain(int command, byte[] payload) {
        if (command == GAIN_GET) {
            respond(FEATURE_DAC_GAIN, command, new byte[]{(byte) gainIndex});
        } else if (command == GAIN_SET && payload.length == 1) {
            gainIndex = payload[0];
            respond(FEATURE_DAC_GAIN, command, new byte[0]);
        } else {
            send(error(FEATURE_DAC_GAIN, command, command == GAIN_SET ? STATUS_INVALID_PARAMETER : STATUS_COMMAND_NOT_SUPPORTED));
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
                send(frame(FEATURE_UPGRADE, TYPE_NOTIFICATION, UPGRADE_CONFIRMATION_REQUIRED,
                        new byte[]{CONFIRMATION_TRANSFER_COMPLETE}));
                return;
            case UPGRADE_CONFIRM:
                if (upgradeImage == null || upgradeImage.size() != upgradeSize || payload.length != 2
                        || payload[0] != CONFIRMATION_TRANSFER_COMPLETE) {
                    break;
                }
                if (payload[1] == OPTION_CONFIRM) {
                    firmware = upgradeImage.toByteArray();
                }
                upgradeImage = null;
                respond(FEATURE_UPGRADE, command, new byte[0]);
                return;
            case UPGRADE_ABORT:
                upgradeImage = null;
                respond(FEATURE_UPGRADE, command, new byte[0]);
                return;
            default:
                send(error(FEATURE_UPGRADE, command, STATUS_COMMAND_NOT_SUPPORTED));
                return;
        }
        send(error(FEATURE_UPGRADE, command, STATUS_INVALID_PARAMETER));
    }

    private static int uint32(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) << 24 | (bytes[offset + 1] & 0xFF) << 16 | (bytes[offset + 2] & 0xFF) << 8
                | (bytes[offset + 3] & 0xFF);
    }

    private static boolean isListed(int feature) {
        return feature == FEATURE_BASIC || feature == FEATURE_DAC_GAIN || feature == FEATURE_UPGRADE;
    }

    private void respond(int feature, int command, byte[] payload) {
        send(frame(feature, TYPE_RESPONSE, command, payload));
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
