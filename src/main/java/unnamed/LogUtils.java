package unnamed;

import android.util.Log;

import com.airoha.liblogger.AirohaLogger;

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

    public static String format(String first, String second, String third, String fourth, String fifth) {
        return first + second + third + fourth + fifth;
    }

    public static void logValue(String message, int value, AirohaLogger logger, String tag) {
        logger.d(tag, message + value);
    }

    public static void logConcat(AirohaLogger logger, String message, String text, String tag) {
        logger.d(tag, message + text);
    }

    public static void logInt(StringBuilder message, int value, AirohaLogger logger, String tag) {
        logger.d(tag, message.append(value).toString());
    }

    public static void logBoolean(StringBuilder message, boolean value, AirohaLogger logger, String tag) {
        logger.d(tag, message.append(value).toString());
    }

    /** Logs first, and returns second to be completed by the caller. */
    public static StringBuilder logBuilder(AirohaLogger logger, String tag, String first, String second) {
        logger.d(tag, first);
        return new StringBuilder(second);
    }
}
