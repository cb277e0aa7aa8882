package com.obdelix.cnxtusbcheadset;

import android.hardware.usb.UsbDeviceConnection;

import java.nio.charset.StandardCharsets;

public class UsbHelper {

    /**
     * Reads a USB string descriptor and decodes it as UTF-16LE.
     *
     * @param conn the open device connection
     * @param stringId the string descriptor index
     * @return the descriptor text, or an empty string if nothing was read
     */
    public static String getDeviceString(UsbDeviceConnection conn, int stringId) {
        String str = "";
        byte[] rawDesc = new byte[255];
        int result = 0;
        int langIdEnUs = 1033;
        int desc = 768;
        int count = 255;
        // Standard USB GET_DESCRIPTOR request: 768 puts the string type in the high byte, and 1033
        // is the English (US) language ID, with a 1000 ms timeout. For index 41 the value is 809.
        result = conn.controlTransfer(128, 6, desc | stringId, langIdEnUs, rawDesc, count, 1000);
        // The first two bytes are length and type. A 10-byte reply yields 8 bytes, which is 4
        // UTF-16 characters. A reply of 2 bytes or fewer, or an error, returns "".
        if (result > 2) {
            final byte[] mRawDescriptors = new byte[result - 2];
            System.arraycopy(rawDesc, 2, mRawDescriptors, 0, result - 2);
            str = new String(mRawDescriptors, StandardCharsets.UTF_16LE);
        }
        return str;
    }

    /**
     * Returns the caller's buffer, filled in place, or null when the transfer reports failure.
     */
    public static byte[] receiveHIDReport(UsbDeviceConnection deviceHandle, int requestType, int request, int value, int index, byte[] buffer) {
        byte[] resBuf = null;
        int bytesSent = deviceHandle.controlTransfer(requestType, request, value, index, buffer, buffer.length, 1000);
        if (bytesSent > -1) {
            resBuf = buffer;
        }
        return resBuf;
    }

    /**
     * Returns the byte count transferred, negative on failure.
     */
    public static int sendHIDReport(UsbDeviceConnection deviceHandle, int requestType, int request, int value, int index, byte[] buffer) {
        int n = deviceHandle.controlTransfer(requestType, request, value, index, buffer, buffer.length, 1000);
        return n;
    }
}
