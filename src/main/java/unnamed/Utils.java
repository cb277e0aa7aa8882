package unnamed;

import android.util.Log;

/** Logs an exception under a tag, after the message the caller has started. */
public final class Utils {
    private Utils() {
    }

    public static void logException(Exception e, StringBuilder message, String tag, Exception cause) {
        Log.e(tag, message.append(e.getMessage()).toString(), cause);
    }
}
