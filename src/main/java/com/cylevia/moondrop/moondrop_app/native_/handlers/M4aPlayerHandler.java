/*
 * Serves the drcFreeM4a* MethodChannel calls by forwarding them to the shared
 * DrcFreeM4aPlayer.INSTANCE, so every handler instance drives the same player. Optional arguments
 * fall back to fixed defaults: seek position 0, volume 1.0, looping on, start at 0 ms and no gain
 * compensation. Only play checks its input and reports failure as a channel error. Pause, resume,
 * stop, seek, volume and loop answer success(null), and the two getters return the player's
 * current position or duration.
 */
package com.cylevia.moondrop.moondrop_app.native_.handlers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cylevia.moondrop.moondrop_app.native_.utils.DrcFreeM4aPlayer;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import unnamed.TextChecks;

/**
 * M4A player MethodChannel handler (drcFreeM4a* methods). Delegates to DrcFreeM4aPlayer.
 */
public final class M4aPlayerHandler implements MethodHandler {
    private static final String TAG = "M4aPlayerHandler";

    private final Context context;

    public M4aPlayerHandler(@NonNull Context context, @NonNull MethodChannel channel) {
        this.context = context;
        // The channel is not stored here; it is handed to the player through attach when the
        // handler is built.
        DrcFreeM4aPlayer.INSTANCE.attach(channel);
    }

    @Override
    public boolean handleMethod(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        if (methodCall.method == null) {
            return false;
        }
        switch (methodCall.method) {
            case "drcFreeM4aPlay":
                handlePlay(methodCall, result);
                return true;
            case "drcFreeM4aPause":
                DrcFreeM4aPlayer.INSTANCE.pause();
                result.success(null);
                return true;
            case "drcFreeM4aResume":
                DrcFreeM4aPlayer.INSTANCE.resume();
                result.success(null);
                return true;
            case "drcFreeM4aStop":
                DrcFreeM4aPlayer.INSTANCE.stop();
                result.success(null);
                return true;
            case "drcFreeM4aSeek": {
                // Numeric arguments are read as Number so both Integer and Long values from Dart
                // are accepted; a missing positionMs seeks to 0.
                Number positionMs = methodCall.argument("positionMs");
                long pos = positionMs != null ? positionMs.longValue() : 0L;
                DrcFreeM4aPlayer.INSTANCE.seekTo(pos);
                result.success(null);
                return true;
            }
            case "drcFreeM4aGetPosition":
                result.success(DrcFreeM4aPlayer.INSTANCE.getPositionMs());
                return true;
            case "drcFreeM4aGetDuration":
                result.success(DrcFreeM4aPlayer.INSTANCE.getDurationMs());
                return true;
            case "drcFreeM4aSetVolume": {
                Number volume = methodCall.argument("volume");
                // A missing volume means full volume, 1.0.
                float vol = volume != null ? volume.floatValue() : 1.0f;
                DrcFreeM4aPlayer.INSTANCE.setVolume(vol);
                result.success(null);
                return true;
            }
            case "drcFreeM4aSetLoop": {
                Boolean loop = methodCall.argument("loop");
                // Looping defaults to true when the argument is absent, the same default
                // handlePlay uses.
                boolean loopBool = loop != null ? loop.booleanValue() : true;
                DrcFreeM4aPlayer.INSTANCE.setLoopMode(loopBool);
                result.success(null);
                return true;
            }
            default:
                return false;
        }
    }

    private void handlePlay(MethodCall methodCall, MethodChannel.Result result) {
        String path = methodCall.argument("path");
        // A null or blank path is rejected with INVALID_ARGUMENT before any other argument is
        // read, and the player is not touched.
        if (path == null || TextChecks.isBlank(path)) {
            result.error("INVALID_ARGUMENT", "path is required", null);
            return;
        }
        Boolean loop = methodCall.argument("loop");
        boolean loopBool = loop != null ? loop.booleanValue() : true;
        Number volumeNum = methodCall.argument("volume");
        float volume = volumeNum != null ? volumeNum.floatValue() : 1.0f;
        Number startAtMsNum = methodCall.argument("startAtMs");
        long startAtMs = startAtMsNum != null ? startAtMsNum.longValue() : 0L;
        Number gainCompNum = methodCall.argument("gainCompensationDb");
        float gainCompensationDb = gainCompNum != null ? gainCompNum.floatValue() : 0.0f;
        // Any exception from play is logged and returned as DRC_FREE_M4A_PLAY_FAILED with its
        // message, so Flutter gets an error instead of a success.
        try {
            DrcFreeM4aPlayer.INSTANCE.play(path, loopBool, volume, startAtMs, gainCompensationDb);
            result.success(null);
        } catch (Exception e) {
            Log.e(TAG, "drcFreeM4aPlay failed", e);
            result.error("DRC_FREE_M4A_PLAY_FAILED", e.getMessage(), null);
        }
    }
}
