package unnamed;

import android.util.Log;

/** Logs a media codec status that the caller then steps over. */
public final class MediaCodecLog {
    private MediaCodecLog() {
    }

    public static void warn(String message) {
        Log.w("SmartMediaCodec", message);
    }
}
