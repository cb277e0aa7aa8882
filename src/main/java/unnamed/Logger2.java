package unnamed;

import android.util.Log;

/** Notes a value that no branch of a switch handles; the caller goes on. */
public final class Logger2 {
    private static final String TAG = "Logger2";

    private Logger2() {
    }

    public static void logUnhandledCase() {
        Log.w(TAG, "unhandled case");
    }

    public static void unhandledCase() {
        Log.w(TAG, "unhandled case");
    }

    public static void logUnsupported() {
        Log.w(TAG, "unsupported");
    }
}
