package unnamed;

import android.util.Log;

/** Debug log lines made of a message and a value. */
public final class LogHelper {
    private LogHelper() {
    }

    public static void logWithValue(int value, String message, String tag) {
        Log.d(tag, message + value);
    }
}
