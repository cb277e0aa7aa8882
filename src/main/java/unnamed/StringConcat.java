package unnamed;

import android.util.Log;

/** Joins a message and a value, the message first. */
public final class StringConcat {
    private StringConcat() {
    }

    public static String concat(int value, String prefix) {
        return prefix + value;
    }

    public static void debugLog(int value, String message, String tag) {
        Log.d(tag, message + value);
    }
}
