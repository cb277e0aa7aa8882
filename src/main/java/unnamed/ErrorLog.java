package unnamed;

import android.util.Log;

/** Error log lines. */
public final class ErrorLog {
    private static final String TAG = "ErrorLog";

    private ErrorLog() {
    }

    public static void log(String message) {
        Log.e(TAG, message);
    }

    public static void logException(Throwable error, StringBuilder message, String tag, Throwable cause) {
        Log.e(tag, message.append(error.getMessage()).toString(), cause);
    }
}
