/*
 * USB dongle stand-in (the SPV dongle, with the Jiu and Comture DAC command sets on the same
 * pipe): an HID device whose interface 0 (class 3) has the interrupt endpoints EP4 OUT and EP4 IN
 * (64-byte reports). It answers, from the settings it keeps, every frame the app's dongle code
 * (unnamed.SpvDongleManager and its parts) writes there:
 * - SPV: [0x4B][0x80 query | 0x01 write][command][payload length][payload]. A write keeps its
 *   payload under its command (the PEQ write, command 9, per band) and is not answered; a query
 *   is answered [0x4B][0x80][command][length][what the command holds].
 * - Jiu: 11 bytes [0x4B][register][0][0][0][87 write | 82 read][0][4 data bytes]; a read is
 *   answered with the same frame carrying the register's data.
 * - Comture (unnamed.DacCommands): 7 bytes [0xC0][1 read | 2 write][setting][value...].
 * - AB OTA probe: 64-byte reports [0xAB][length][payload] (UsbAbProbeReader).
 * - Firmware update (unnamed.UsbCommandSession): 12-byte header [u16 code][flag][0][u32 length]
 *   [u32 sequence] and payload over consecutive reports; each frame is answered with status =
 *   code + 0x100, and the blocks written are kept in flash.
 * Bytes that the checkout does not fix are chosen below, and in the one place of the app that
 * sends them.
 */
package standins;

import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class SpvDongle extends UsbStandIn {
    // Identity (chosen): pid.codes' test vendor id, away from the headset ids and the ids the
    // AB probe refuses.
    public static final String DEVICE_NAME = "/dev/bus/usb/001/004";
    public static final int VENDOR_ID = 0x1209;
    public static final int PRODUCT_ID = 0x0001;
    public static final String PRODUCT = "SPV Dongle";
    public static final String SERIAL = "SPV0001";

    // SPV commands without a builder in the checkout, as UsbDeviceHandler sends them (chosen).
    public static final int CMD_ADC_VOLUME = 0x25;
    public static final int CMD_ANC_MODE = 0x28;
    public static final int CMD_CS43131_WORKING_MODE = 0x29;
    public static final int CMD_CS43131_FILTER = 0x30;
    public static final int CMD_DAC_LED = 0x32;
    // SPV commands the checkout fixes.
    public static final int CMD_SAVE_EQ = 0x01;
    public static final int CMD_HANDSHAKE = 0x04;
    public static final int CMD_PEQ_BAND = 0x09;
    public static final int CMD_SHUTDOWN = 0x2F;

    // Comture frames (unnamed.DacCommands, chosen): marker, operation, setting.
    public static final int COMTURE = 0xC0;
    public static final int COMTURE_READ = 0x01;
    public static final int COMTURE_WRITE = 0x02;
    public static final int COMTURE_ALL = 0x00;
    public static final int COMTURE_FILTER = 0x01;
    public static final int COMTURE_GAIN = 0x02;
    public static final int COMTURE_LED = 0x03;
    public static final int COMTURE_VOLUME = 0x04;

    // What the AB probe reads (chosen): image version 1.2.0.3, an 88 KB update window at 64 KB.
    public static final int AB_VERSION = 0x1203;
    public static final int AB_START = 0x10000;
    public static final int AB_BLOCK = 0x16000;
    public static final int AB_PACKET = 256;

    // Firmware-update frame codes (unnamed.UsbCommandSession, chosen header layout).
    public static final int ODT_HANDSHAKE = 0x0110;
    public static final int ODT_ANNOUNCE = 0x0120;
    public static final int ODT_CHUNK = 0x0121;
    public static final int ODT_END = 0x0124;
    public static final int ODT_HEADER = 12;
    /** Status of a frame the dongle refuses. */
    public static final int ODT_REFUSED = 0x02FF;

    /** SPV settings by command: what a query answers; a write overwrites from the first byte. */
    public final Map<Integer, byte[]> spv = new HashMap<>();
    /** PEQ bands as written: the write frame from byte 4 on ([0][band][layout...]). */
    public final Map<Integer, byte[]> peqBands = new HashMap<>();
    /** Jiu registers: the four data bytes (frame bytes 7..10). */
    public final Map<Integer, byte[]> jiuRegisters = new HashMap<>();
    public int comtureFilter = 0;
    public int comtureGain = 1;
    public int comtureLed = 1;
    /** As the DAC holds it: 100 - volume, 0xFF for 0. */
    public int comtureVolumeRaw = 40;
    /** EQ saves to flash (commands 1 and 4). */
    public int flashSaves;
    public volatile boolean shutDown;
    /** Firmware blocks written by the update, by flash address. */
    public final TreeMap<Integer, byte[]> flash = new TreeMap<>();
    public int reboots;

    private ByteArrayOutputStream odtFrame;
    private int odtExpected;
    private int blockAddress = -1;
    private byte[] block;
    private int blockFilled;
    /** This update's blocks as the file holds them: address, length, bytes. */
    private final ByteArrayOutputStream taken = new ByteArrayOutputStream();

    public SpvDongle() {
        super(usbDevice(DEVICE_NAME, VENDOR_ID, PRODUCT_ID, "Stand-in", PRODUCT, SERIAL, hidInterface()));
        spv.put(0x31, new byte[] {1});                                  // status: connected
        spv.put(0x2D, new byte[] {0});                                  // audio resource
        spv.put(0x27, new byte[] {1, 80, 1, 75, 1, 60});                // battery pairs
        spv.put(0x24, new byte[] {0x12, 0x34, 0x56, 0x71, 0x02});       // button actions
        spv.put(0x2E, new byte[] {1, 30, 1, 10});                       // power off / standby
        spv.put(0x2B, new byte[] {1, 8, 0});                            // prompt tone
        spv.put(0x2C, new byte[] {1, 2, 'S', 'P', 'V', '0', '0', '0', '1'}); // colour, language, SN
        spv.put(0x2A, new byte[] {0, 0});                               // spatial audio
        spv.put(0x0F, new byte[] {0});                                  // EQ preset
        spv.put(0x26, new byte[] {1});                                  // preset gain
        spv.put(CMD_ADC_VOLUME, new byte[] {0});
        spv.put(CMD_ANC_MODE, new byte[] {0});
        spv.put(CMD_CS43131_WORKING_MODE, new byte[] {0});
        spv.put(CMD_CS43131_FILTER, new byte[] {0});
        spv.put(CMD_DAC_LED, new byte[] {1});
    }

    private static UsbInterface hidInterface() {
        UsbInterface hid = new UsbInterface(0, 0, "HID", 3, 0, 0);
        hid.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x04, 3, 64, 1), new UsbEndpoint(0x84, 3, 64, 1)});
        return hid;
    }

    @Override
    protected synchronized int onWrite(UsbEndpoint endpoint, byte[] data) {
        if (shutDown) {
            return -1;
        }
        int first = data.length > 0 ? data[0] & 0xFF : -1;
        if (odtFrame != null) {
            odtReport(data);
        } else if (first == 0x4B && data.length >= 4 && (data[1] == 0x01 || data[1] == (byte) 0x80)) {
            spvFrame(data);
        } else if (first == 0x4B && data.length >= 11) {
            jiuFrame(data);
        } else if (first == COMTURE && data.length >= 4) {
            comtureFrame(data);
        } else if (first == 0xAB && data.length >= 3) {
            abProbe(data);
        } else if (data.length >= ODT_HEADER) {
            int code = u16(data, 0);
            if (code == ODT_HANDSHAKE || code == ODT_ANNOUNCE || code == ODT_CHUNK || code == ODT_END) {
                odtFrame = new ByteArrayOutputStream();
                odtExpected = ODT_HEADER + u32(data, 4);
                odtReport(data);
            }
        }
        return data.length;
    }

    private void spvFrame(byte[] frame) {
        int command = frame[2] & 0xFF;
        int length = Math.min(frame[3] & 0xFF, frame.length - 4);
        byte[] payload = Arrays.copyOfRange(frame, 4, 4 + length);
        if (frame[1] == (byte) 0x80) {
            byte[] held = command == CMD_PEQ_BAND ? peqBand(payload.length > 1 ? payload[1] & 0xFF : 0) : spv.get(command);
            if (held != null) {
                byte[] answer = new byte[4 + held.length];
                answer[0] = 0x4B;
                answer[1] = (byte) 0x80;
                answer[2] = (byte) command;
                answer[3] = (byte) held.length;
                System.arraycopy(held, 0, answer, 4, held.length);
                reply(answer);
            }
            return;
        }
        switch (command) {
            case CMD_SAVE_EQ:
            case CMD_HANDSHAKE:
                flashSaves++;
                break;
            case CMD_PEQ_BAND:
                peqBands.put(payload.length > 1 ? payload[1] & 0xFF : 0, payload);
                break;
            case CMD_SHUTDOWN:
                shutDown = true;
                break;
            default:
                byte[] held = spv.get(command);
                byte[] updated = held == null || held.length < payload.length ? payload.clone() : held.clone();
                System.arraycopy(payload, 0, updated, 0, payload.length);
                spv.put(command, updated);
        }
    }

    /** A band never written reads as a short-layout peak at 1000 Hz, Q 0.707 (181/256), 0 dB. */
    private byte[] peqBand(int band) {
        byte[] held = peqBands.get(band);
        return held != null ? held : new byte[] {0, (byte) band, 0, 0, (byte) 0xE8, 0x03, (byte) 181, 0, 0, 0, 1};
    }

    private void jiuFrame(byte[] frame) {
        int register = frame[1] & 0xFF;
        if (frame[5] == 87) {
            jiuRegisters.put(register, Arrays.copyOfRange(frame, 7, 11));
        } else if (frame[5] == 82) {
            // Unwritten: gain 0 dB at 1000 Hz on the even registers, Q 0.707 on the odd ones.
            byte[] data = jiuRegisters.getOrDefault(register,
                    (register - 38) % 2 == 0 ? new byte[] {0, 0, (byte) 0xE8, 0x03} : new byte[] {(byte) 0xC3, 0x02, 0, 0});
            byte[] answer = new byte[11];
            answer[0] = 0x4B;
            answer[1] = (byte) register;
            answer[5] = 82;
            System.arraycopy(data, 0, answer, 7, 4);
            reply(answer);
        }
    }

    private void comtureFrame(byte[] frame) {
        int operation = frame[1] & 0xFF;
        int setting = frame[2] & 0xFF;
        int value = frame[3] & 0xFF;
        if (operation == COMTURE_WRITE) {
            switch (setting) {
                case COMTURE_FILTER: comtureFilter = value; break;
                case COMTURE_GAIN: comtureGain = value; break;
                case COMTURE_LED: comtureLed = value; break;
                case COMTURE_VOLUME: comtureVolumeRaw = value; break;
                default: break;
            }
        } else if (operation == COMTURE_READ) {
            byte[] answer = {(byte) COMTURE, COMTURE_READ, (byte) setting, 0, 0, 0, 0};
            if (setting == COMTURE_VOLUME) {
                answer[4] = (byte) comtureVolumeRaw;
            } else {
                answer[3] = (byte) comtureFilter;
                answer[4] = (byte) comtureGain;
                answer[5] = (byte) comtureLed;
            }
            reply(answer);
        }
    }

    private void abProbe(byte[] report) {
        int command = report[2] & 0xFF;
        if (command == 0x92) {
            // GET_ALL_INFO: command, sequence, then the version record (type 1, length 2).
            reply(new byte[] {(byte) 0xAB, 6, (byte) 0x92, 0, 1, 2, (byte) AB_VERSION, (byte) (AB_VERSION >> 8)});
        } else if (command == 0x91 && report[4] == 0x01) {
            reply(new byte[] {(byte) 0xAB, 5, (byte) 0x91, 1, 1, (byte) AB_VERSION, (byte) (AB_VERSION >> 8)});
        } else if (command == 0x91 && report[4] == 0x02) {
            byte[] answer = new byte[16];
            answer[0] = (byte) 0xAB;
            answer[1] = 14;
            answer[2] = (byte) 0x91;
            answer[3] = 2;
            answer[4] = 2;
            putU32(answer, 5, AB_START);
            putU32(answer, 9, AB_BLOCK);
            answer[13] = (byte) AB_PACKET;
            answer[14] = (byte) (AB_PACKET >> 8);
            answer[15] = 1;
            reply(answer);
        }
        // The identification report is not answered.
    }

    private void odtReport(byte[] report) {
        odtFrame.write(report, 0, Math.min(report.length, odtExpected - odtFrame.size()));
        if (odtFrame.size() < odtExpected) {
            return;
        }
        byte[] frame = odtFrame.toByteArray();
        odtFrame = null;
        int code = u16(frame, 0);
        byte[] payload = Arrays.copyOfRange(frame, ODT_HEADER, frame.length);
        int status = code + 0x100;
        if (code == ODT_HANDSHAKE) {
            taken.reset();
        } else if (code == ODT_ANNOUNCE && payload.length >= 8) {
            blockAddress = u32(payload, 0);
            block = new byte[u32(payload, 4)];
            blockFilled = 0;
        } else if (code == ODT_CHUNK) {
            if (block == null || blockFilled + payload.length > block.length) {
                status = ODT_REFUSED;
            } else {
                System.arraycopy(payload, 0, block, blockFilled, payload.length);
                blockFilled += payload.length;
                if (blockFilled == block.length) {
                    flash.put(blockAddress, block);
                    byte[] record = new byte[8];
                    putU32(record, 0, blockAddress);
                    putU32(record, 4, block.length);
                    taken.write(record, 0, 8);
                    taken.write(block, 0, block.length);
                    block = null;
                }
            }
        } else if (code == ODT_END) {
            if (block != null) {
                status = ODT_REFUSED;
            } else {
                reboots++;
                FirmwareTaken.report("spv", DEVICE_NAME, taken.toByteArray());
            }
        } else if (code == ODT_ANNOUNCE) {
            status = ODT_REFUSED;
        }
        byte[] answer = new byte[ODT_HEADER];
        answer[0] = (byte) status;
        answer[1] = (byte) (status >> 8);
        System.arraycopy(frame, 8, answer, 8, 4);
        reply(answer);
    }

    private static int u16(byte[] b, int offset) {
        return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8;
    }

    private static int u32(byte[] b, int offset) {
        return u16(b, offset) | u16(b, offset + 2) << 16;
    }

    private static void putU32(byte[] b, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            b[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
