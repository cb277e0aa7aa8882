package unnamed;

import android.util.Log;

/** Logs a failed requirement or a notice; callers go on (most return null or nothing next). */
public final class Log2 {
    private static final String TAG = "Log2";

    private Log2() {
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void fail(String message) {
        Log.e(TAG, message);
    }

    public static void failWithMessage(String message) {
        Log.e(TAG, message);
    }
}
