package com.cylevia.communication.usb.util;

public abstract class IIRFilterCalculatorNative {
    public static native byte[] computeIIRFilterNative(int freq, double gain, double q, int fsIdx);

    public static final int DEFAULT_VALUE = 0;

    // Not a constant, so reading it initializes this class and loads utils-lib.
    public static int loadStatus = DEFAULT_VALUE;

    static {
        // This shares utils-lib with SpvCodecNative. A second loadLibrary call for the same
        // library in one class loader does nothing.
        System.loadLibrary("utils-lib");
    }
}
