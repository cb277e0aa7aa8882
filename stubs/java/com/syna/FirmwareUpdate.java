/*
 * Stands in for the vendor's native firmware library, which drives the headset through the file
 * descriptor of the app's USB connection. Under Robolectric the descriptor names a connection of
 * the USB stand-in plumbing (standins.UsbStandIn), and the library's work goes over it as
 * HID reports on interface 3. Firmware download, by feature report 6 (the headset's side is
 * standins.SyUsbHeadset): SET_REPORT (0x21, 9, 0x0306, 3) with [6][1][image length, 4 bytes LE]
 * starts, [6][2][n][n bytes, n <= 60] adds data, [6][3] finishes, [6][4] resets the headset into
 * the new image; after each, GET_REPORT (0xA1, 1, 0x0306, 3) reads [6][operation][status: 0 done,
 * 1 refused][bytes received, 4 bytes LE]. Device strings are read as USB string descriptors 1-3.
 * The progress (0..100) is kept for the whole process, as the native library keeps it.
 */
package com.syna;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standins.UsbStandIn;

public class FirmwareUpdate {
    private static final int HID_INTERFACE = 3;
    private static final int FIRMWARE_REPORT = 0x0306;
    private static final int START = 1;
    private static final int DATA = 2;
    private static final int FINISH = 3;
    private static final int RESET = 4;
    private static final int CHUNK = 60;
    private static final int TIMEOUT_MS = 1000;

    /** downloadFirmware results. */
    public static final int DONE = 0;
    public static final int FILE_UNREADABLE = -1;
    public static final int DEVICE_UNREACHABLE = -2;
    public static final int IMAGE_REFUSED = -3;

    private static volatile int progress = 0;

    private UsbDeviceConnection connection;
    private UsbDevice device;
    private UsbInterface hidInterface;

    /** Takes the device the descriptor names; false when there is none or its interface is held. */
    public boolean connectSynaDevice(int fd) {
        connection = UsbStandIn.connectionOf(fd);
        device = UsbStandIn.deviceOf(fd);
        return connection != null && claimSynaDeviceInterface();
    }

    public boolean claimSynaDeviceInterface() {
        if (connection == null) {
            return false;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getId() == HID_INTERFACE) {
                hidInterface = device.getInterface(i);
                return connection.claimInterface(hidInterface, true);
            }
        }
        return false;
    }

    public void releaseSynaDeviceHidInterface() {
        if (connection != null && hidInterface != null) {
            connection.releaseInterface(hidInterface);
        }
    }

    public void disconnectSynaDevice() {
        releaseSynaDeviceHidInterface();
        connection = null;
        device = null;
        hidInterface = null;
    }

    public int getUpdateFirmwareProgress() {
        return progress;
    }

    /** Sends the image at the path (or file: URI) to the headset; DONE once the headset has checked it. */
    public int downloadFirmware(String url, int mode) {
        progress = 0;
        byte[] image;
        try {
            String path = url != null && url.startsWith("file:") ? Uri.parse(url).getPath() : url;
            image = Files.readAllBytes(new File(path).toPath());
        } catch (IOException | RuntimeException e) {
            return FILE_UNREADABLE;
        }
        if (connection == null) {
            return DEVICE_UNREACHABLE;
        }
        int status = operation(new byte[] {6, START, (byte) image.length, (byte) (image.length >> 8),
                (byte) (image.length >> 16), (byte) (image.length >> 24)});
        for (int sent = 0; status == 0 && sent < image.length; ) {
            int n = Math.min(CHUNK, image.length - sent);
            byte[] report = new byte[3 + n];
            report[0] = 6;
            report[1] = DATA;
            report[2] = (byte) n;
            System.arraycopy(image, sent, report, 3, n);
            status = operation(report);
            sent += n;
            progress = sent * 99 / image.length;
        }
        if (status == 0) {
            status = operation(new byte[] {6, FINISH});
        }
        if (status != 0) {
            return status < 0 ? DEVICE_UNREACHABLE : IMAGE_REFUSED;
        }
        progress = 100;
        return DONE;
    }

    /** The headset starts the image it has checked. */
    public void deviceReset() {
        if (connection != null) {
            operation(new byte[] {6, RESET});
        }
    }

    public FirmwareParam getSynaDeviceInfo() {
        FirmwareParam param = new FirmwareParam();
        if (connection == null) {
            return param;
        }
        param.setManufacture(string(1));
        param.setProduct(string(2));
        param.setSerial(string(3));
        param.setFirmware_version(device.getVersion());
        param.setUsb_product_id(String.valueOf(device.getProductId()));
        param.setUsb_vendor_id(String.valueOf(device.getVendorId()));
        param.setDevice(device.getDeviceName());
        return param;
    }

    /** Sends the report and reads the headset's status for it; -1 when a transfer fails. */
    private int operation(byte[] report) {
        if (connection.controlTransfer(0x21, 9, FIRMWARE_REPORT, HID_INTERFACE, report, report.length, TIMEOUT_MS) != report.length) {
            return -1;
        }
        byte[] answer = new byte[7];
        if (connection.controlTransfer(0xA1, 1, FIRMWARE_REPORT, HID_INTERFACE, answer, answer.length, TIMEOUT_MS) < 3
                || answer[1] != report[1]) {
            return -1;
        }
        return answer[2];
    }

    private String string(int index) {
        byte[] descriptor = new byte[255];
        int n = connection.controlTransfer(0x80, 6, 0x0300 | index, 0x0409, descriptor, descriptor.length, TIMEOUT_MS);
        return n > 2 ? new String(descriptor, 2, n - 2, StandardCharsets.UTF_16LE) : "";
    }
}
