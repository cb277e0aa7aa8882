/*
 * Declares a native method taking a file path; crypto-lib loads during class initialization.
 */
package com.cylevia.fota.utils;

public abstract class CryptoUtilsNative {
    public static native byte[] calculateMD5Hash4BytesFromFileNative(String path);

    static {
        System.loadLibrary("crypto-lib");
    }
}
