/*
 * Stands in for the vendor USB SDK's helpers: a raw resource read as UTF-8 text, and a media key
 * pressed through the AudioManager.
 */
package com.obdelix.libcnxtservice.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class Helper {
    private Helper() {
    }

    /** The raw resource as text, or null when it cannot be read. */
    public static String getRawResource(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            return null;
        }
    }

    /** Presses and releases the key; a long press is held as the system's long-press flag says. */
    public static void dispatchKeyEvent(AudioManager audioManager, int keyCode, boolean longPress) {
        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0);
        audioManager.dispatchMediaKeyEvent(down);
        if (longPress) {
            audioManager.dispatchMediaKeyEvent(KeyEvent.changeTimeRepeat(down, now, 1, KeyEvent.FLAG_LONG_PRESS));
        }
        audioManager.dispatchMediaKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
    }
}
