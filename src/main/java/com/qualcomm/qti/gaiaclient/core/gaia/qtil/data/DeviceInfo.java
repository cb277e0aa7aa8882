/*
 * Parses a raw device record into a number, a six-byte address and a UTF-8 name, read back through
 * getters.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@SuppressWarnings("WeakerAccess")
public class DeviceInfo {

    private final byte[] address;
    private final int deviceNum;
    private final String name;

    public DeviceInfo(byte[] array) {
        // layout: device number (1 byte), address (6 bytes), name (remaining bytes)
        deviceNum = array[0];
        // Input shorter than 7 bytes makes the name copy throw IllegalArgumentException, since its
        // start exceeds its end; exactly 7 bytes gives an empty name.
        address = Arrays.copyOfRange(array, 1, 7);
        byte[] arrayName = Arrays.copyOfRange(array, 7, array.length);
        name = new String(arrayName, StandardCharsets.UTF_8);
    }

    public byte[] getAddress() {
        return address;
    }

    public int getDeviceNum() {
        return deviceNum;
    }

    public String getName() {
        return name;
    }

}
