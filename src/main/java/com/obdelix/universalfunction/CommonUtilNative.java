package com.obdelix.universalfunction;

/**
 * Native conversions between floats and the Q8.23 / Q31 fixed-point formats.
 */
public class CommonUtilNative {
    static {
        // Runs on first use of the class. A missing library makes every native method unusable.
        System.loadLibrary("cxaudiodsplib_embca_jni");
    }

    public static native long q8_23T(float value);
    public static native long q31T(float value);
    public static native float floatFromQ31T(long value);
    public static native float floatFromQ8_23T(long value);

    public static native int convertGainIndex(float value, int band);
}
