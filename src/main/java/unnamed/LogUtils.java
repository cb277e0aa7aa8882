package unnamed;

import android.util.Log;

/** Debug log lines made of a message and a value. */
public final class LogUtils {
    private LogUtils() {
    }

    public static void logValue(int value, String message, String tag) {
        Log.d(tag, message + value);
    }

    public static void logStatus(int status, String message, String tag) {
        Log.d(tag, message + status);
    }

    public static void logWithTag(int value, String message, String tag) {
        Log.d(tag, message + value);
    }

    public static void logIntValue(int value, String message, String tag) {
        Log.d(tag, message + value);
    }

    public static void printInt(int value, String message, String tag) {
        Log.d(tag, message + value);
    }

    public static String concat(String first, Object second, String third, String fourth) {
        return first + second + third + fourth;
    }
}
