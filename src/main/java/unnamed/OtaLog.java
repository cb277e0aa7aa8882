package unnamed;

import android.util.Log;

/** Log lines of the Jieli OTA classes: tag, the step that logs, the message. */
public final class OtaLog {
    private OtaLog() {
    }

    public static void info(String tag, String step, String message) {
        Log.i(tag, step + ": " + message);
    }

    public static void warn(String tag, String step, String message) {
        Log.w(tag, step + ": " + message);
    }

    public static void debug(String tag, String step, String message) {
        Log.d(tag, step + ": " + message);
    }
}
