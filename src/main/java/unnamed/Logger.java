package unnamed;

import android.util.Log;

/** Notes a value that no branch of a switch handles; the caller goes on. */
public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void onUnhandledCase() {
        Log.w(TAG, "unhandled case");
    }

    public static void logUnexpectedCase() {
        Log.w(TAG, "unexpected case");
    }

    public static void unexpectedValue() {
        Log.w(TAG, "unexpected value");
    }
}
