package unnamed;

import android.util.Log;

/** Logs a socket misuse that the caller then steps over. */
public final class SocketLog {
    private SocketLog() {
    }

    public static void warn(String message) {
        Log.w("ServerSocketConnection", message);
    }
}
