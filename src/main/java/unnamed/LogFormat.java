package unnamed;

import android.util.Log;

/** Debug log lines made of a message and a value. */
public final class LogFormat {
    private LogFormat() {
    }

    public static void logWithValue(Object value, String message, String tag) {
        Log.d(tag, message + value);
    }
}
