/*
 * Declares static native methods that read and write values at an index in a byte array, plus one
 * that builds a packet from a byte array and a message id, all bound to utils-lib.
 */
package com.cylevia.communication.usb.util;

public abstract class SpvCodecNative {
    public static native void writeU16LE(byte[] plainBuffer, int i, int value);

    public static native int readU16LE(byte[] plainBuffer, int i);

    public static native void writeU32LE(byte[] plainBuffer, int i, int value);

    public static native int readU32LE(byte[] plainBuffer, int i);

    public static native void writeQ88(byte[] plainBuffer, int i, double value);

    public static native double readQ88(byte[] plainBuffer, int i);

    public static native byte[] buildSpvPacket(byte[] frequencies, int messageId);

    static {
        // IIRFilterCalculatorNative loads the same library, and repeated System.loadLibrary calls
        // for one name are ignored.
        System.loadLibrary("utils-lib");
    }
}
