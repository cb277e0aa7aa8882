/*
 * Stands in for the vendor USB SDK's helpers: a raw resource read as UTF-8 text, a media key
 * pressed through the AudioManager, the phone's IPv4 address, and audio stream figures.
 */
package com.obdelix.libcnxtservice.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.obdelix.libcnxtservice.media.MediaStreamMeta;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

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

    /** The first IPv4 address of this phone that is not the loopback one, or null. */
    public static String getLocalIpAddress(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | RuntimeException e) {
            return null;
        }
        return null;
    }

    /** Channels in an AudioFormat channel mask. */
    public static int getChannelCount(int channelConfig) {
        return Integer.bitCount(channelConfig);
    }

    /** Bits of one sample in an AudioFormat encoding. */
    public static int getBitsPerSample(int format) {
        switch (format) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 8;
            case AudioFormat.ENCODING_PCM_24BIT_PACKED:
                return 24;
            case AudioFormat.ENCODING_PCM_32BIT:
            case AudioFormat.ENCODING_PCM_FLOAT:
                return 32;
            default:
                return 16;
        }
    }

    public static MediaStreamMeta.AudioStreamMeta getAudioStreamMeta(MediaStreamMeta meta) {
        return MediaStreamMeta.getAudioStreamMeta(meta);
    }
}
