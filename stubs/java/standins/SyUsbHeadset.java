/*
 * Device stand-in: the USB headset of the app's Sy flow (vendor 0x35d8, product 0x1495, in the
 * range the app takes for it). It has two HID interfaces, 3 and 4; interface 3 holds an interrupt
 * IN endpoint for its keys. All else goes by control transfers, answered from the state kept here:
 * - GET_DESCRIPTOR (0x80, 6, 0x0300 | index, 0x0409): string 41, the ID string "CAPE", and
 *   strings 1-3 (manufacturer, product, serial), as [length][3][UTF-16LE text].
 * - CAF commands: SET_REPORT (0x21, 9, 0x0201, 3) carries the frame ([1][0][word count][0]
 *   [command, 15 bits LE, reply flag in bit 7 of byte 5][module id, 4 bytes][32-bit LE words]);
 *   GET_REPORT (0xA1, 1, 0x0101, 3) reads the reply, the same frame with the reply flag set.
 *   Command 259 with word 0 = 0 answers the firmware version as four words. Any other command gets
 *   no reply, so the app's reads find the flag clear and time out.
 * - Firmware download, by feature report 6: SET_REPORT (0x21, 9, 0x0306, 3) with
 *   [6][1][image length, 4 bytes LE] starts, [6][2][n][n bytes, n <= 60] adds data, [6][3]
 *   finishes (the image is checked), [6][4] resets into the checked image; GET_REPORT
 *   (0xA1, 1, 0x0306, 3) reads [6][last operation][status: 0 done, 1 refused][bytes received,
 *   4 bytes LE]. An image is [version a.b.c.d, 4 bytes][payload][CRC-32 of all before, 4 bytes
 *   LE]; the headset refuses any other.
 * - Keys: pressKey(bits) sends the input report [1][bits], then [1][0] on release (bit 0 volume
 *   up, 1 volume down, 2 answer / play-pause, 3 reject / next, 4 previous).
 */
package standins;

import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

public final class SyUsbHeadset extends UsbStandIn {
    public static final int VENDOR_ID = 0x35d8;
    public static final int PRODUCT_ID = 0x1495;
    public static final String ID_STRING = "CAPE";
    public static final int HID_INTERFACE = 3;
    public static final int KEY_ENDPOINT = 0x83;
    public static final int CAF_REPORT = 0x0201;
    public static final int CAF_REPLY_REPORT = 0x0101;
    public static final int CAF_FIRMWARE_VERSION = 259;
    public static final int FIRMWARE_REPORT = 0x0306;
    public static final int FIRMWARE_START = 1;
    public static final int FIRMWARE_DATA = 2;
    public static final int FIRMWARE_FINISH = 3;
    public static final int FIRMWARE_RESET = 4;
    public static final int STATUS_DONE = 0;
    public static final int STATUS_REFUSED = 1;

    private final String[] strings;
    private int[] version = {1, 0, 0, 0};
    private byte[] cafReply;
    private final ByteArrayOutputStream download = new ByteArrayOutputStream();
    private int expectedLength;
    private byte[] checkedImage;
    private byte[] firmware = new byte[0];
    private int lastOperation;
    private int status = STATUS_DONE;

    public SyUsbHeadset(String deviceName) {
        super(usbDevice(deviceName, VENDOR_ID, PRODUCT_ID, "Stand-in", "USB Headset", "SY0001",
                hidInterface(HID_INTERFACE, new UsbEndpoint(KEY_ENDPOINT, 3, 64, 1)), hidInterface(4)));
        strings = new String[] {null, "Stand-in", "USB Headset", "SY0001"};
    }

    private static UsbInterface hidInterface(int id, UsbEndpoint... endpoints) {
        UsbInterface usbInterface = new UsbInterface(id, 0, "", 3, 0, 0);
        usbInterface.setEndpoints(endpoints);
        return usbInterface;
    }

    /** The version the headset runs, as a.b.c.d. */
    public synchronized String firmwareVersion() {
        return version[0] + "." + version[1] + "." + version[2] + "." + version[3];
    }

    /** The firmware image the headset runs (empty until one is downloaded). */
    public synchronized byte[] firmware() {
        return firmware.clone();
    }

    /** Presses and releases keys, as the headset reports them on its interrupt endpoint. */
    public void pressKey(int bits) {
        reply(new byte[] {1, (byte) bits});
        reply(new byte[] {1, 0});
    }

    /** It has no OUT endpoint. */
    @Override
    protected int onWrite(UsbEndpoint endpoint, byte[] data) {
        return -1;
    }

    @Override
    protected synchronized int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int offset,
            int length, int timeout) {
        if (requestType == 0x80 && request == 6 && (value >> 8) == 3) {
            return stringDescriptor(value & 0xff, buffer, offset, length);
        }
        if (index != HID_INTERFACE) {
            return -1;
        }
        byte[] data = Arrays.copyOfRange(buffer, offset, offset + length);
        if (requestType == 0x21 && request == 9 && value == CAF_REPORT) {
            cafReply = cafCommand(data);
            return length;
        }
        if (requestType == 0xA1 && request == 1 && value == CAF_REPLY_REPORT) {
            return read(cafReply, buffer, offset, length);
        }
        if (requestType == 0x21 && request == 9 && value == FIRMWARE_REPORT && length >= 2 && data[0] == 6) {
            firmwareOperation(data);
            return length;
        }
        if (requestType == 0xA1 && request == 1 && value == FIRMWARE_REPORT) {
            byte[] report = new byte[7];
            report[0] = 6;
            report[1] = (byte) lastOperation;
            report[2] = (byte) status;
            putInt(report, 3, download.size());
            return read(report, buffer, offset, length);
        }
        return -1;
    }

    private int stringDescriptor(int stringIndex, byte[] buffer, int offset, int length) {
        String text = stringIndex == 41 ? ID_STRING : stringIndex < strings.length ? strings[stringIndex] : null;
        if (text == null) {
            return -1;
        }
        byte[] utf16 = text.getBytes(StandardCharsets.UTF_16LE);
        byte[] descriptor = new byte[2 + utf16.length];
        descriptor[0] = (byte) descriptor.length;
        descriptor[1] = 3;
        System.arraycopy(utf16, 0, descriptor, 2, utf16.length);
        int n = Math.min(length, descriptor.length);
        System.arraycopy(descriptor, 0, buffer, offset, n);
        return n;
    }

    private byte[] cafCommand(byte[] frame) {
        if (frame.length < 10) {
            return null;
        }
        int command = (frame[4] & 0xff) | (frame[5] & 0x7f) << 8;
        int words = frame[2] & 0xff;
        long firstWord = words > 0 && frame.length >= 14 ? getInt(frame, 10) : 0;
        if (command != CAF_FIRMWARE_VERSION || firstWord != 0) {
            return null;
        }
        byte[] reply = new byte[10 + 4 * version.length];
        System.arraycopy(frame, 0, reply, 0, 10);
        reply[2] = (byte) version.length;
        reply[5] |= (byte) 0x80;
        for (int i = 0; i < version.length; i++) {
            putInt(reply, 10 + 4 * i, version[i]);
        }
        return reply;
    }

    private void firmwareOperation(byte[] report) {
        lastOperation = report[1];
        switch (lastOperation) {
            case FIRMWARE_START:
                download.reset();
                checkedImage = null;
                expectedLength = report.length >= 6 ? getInt(report, 2) : 0;
                status = expectedLength >= 8 ? STATUS_DONE : STATUS_REFUSED;
                break;
            case FIRMWARE_DATA:
                int n = report.length >= 3 ? report[2] & 0xff : 0;
                if (n > 60 || 3 + n > report.length || download.size() + n > expectedLength) {
                    status = STATUS_REFUSED;
                } else {
                    download.write(report, 3, n);
                }
                break;
            case FIRMWARE_FINISH:
                byte[] image = download.toByteArray();
                status = image.length == expectedLength && image.length >= 8 && checks(image) ? STATUS_DONE : STATUS_REFUSED;
                checkedImage = status == STATUS_DONE ? image : null;
                break;
            case FIRMWARE_RESET:
                if (checkedImage != null) {
                    firmware = checkedImage;
                    FirmwareTaken.report("sy", device.getDeviceName(), firmware);
                    version = new int[] {firmware[0] & 0xff, firmware[1] & 0xff, firmware[2] & 0xff, firmware[3] & 0xff};
                    checkedImage = null;
                }
                status = STATUS_DONE;
                break;
            default:
                status = STATUS_REFUSED;
                break;
        }
    }

    private static boolean checks(byte[] image) {
        CRC32 crc = new CRC32();
        crc.update(image, 0, image.length - 4);
        return (int) crc.getValue() == getInt(image, image.length - 4);
    }

    private static int read(byte[] source, byte[] buffer, int offset, int length) {
        Arrays.fill(buffer, offset, offset + length, (byte) 0);
        if (source != null) {
            System.arraycopy(source, 0, buffer, offset, Math.min(length, source.length));
        }
        return length;
    }

    private static int getInt(byte[] data, int at) {
        return (data[at] & 0xff) | (data[at + 1] & 0xff) << 8 | (data[at + 2] & 0xff) << 16 | (data[at + 3] & 0xff) << 24;
    }

    private static void putInt(byte[] data, int at, int value) {
        data[at] = (byte) value;
        data[at + 1] = (byte) (value >> 8);
        data[at + 2] = (byte) (value >> 16);
        data[at + 3] = (byte) (value >> 24);
    }
}
