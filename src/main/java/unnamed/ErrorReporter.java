package unnamed;

import android.util.Log;

/** Logs an error with its cause; the caller decides what follows. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(String message, Throwable cause) {
        Log.e("ErrorReporter", message, cause);
    }
}
