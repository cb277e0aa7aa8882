/*
 * Declares one native method; crypto-lib loads during class initialization, before any call.
 */
package com.cylevia.communication.usb.util;

public abstract class Crc32UtilNative {
    public static native int calculateCRC32Native(byte[] data);

    static {
        System.loadLibrary("crypto-lib");
    }
}
