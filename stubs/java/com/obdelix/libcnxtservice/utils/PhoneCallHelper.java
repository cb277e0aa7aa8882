/*
 * Stands in for the vendor USB SDK's call-state helper, read from the AudioManager's mode.
 */
package com.obdelix.libcnxtservice.utils;

import android.media.AudioManager;

public final class PhoneCallHelper {
    private PhoneCallHelper() {
    }

    public static boolean isValid(AudioManager audioManager) {
        return audioManager != null && audioManager.getMode() != AudioManager.MODE_INVALID;
    }

    /** Normal: no call is ringing or going on. */
    public static boolean isNormal(AudioManager audioManager) {
        return audioManager.getMode() == AudioManager.MODE_NORMAL;
    }
}
