package unnamed;

import android.util.Log;

/** Logs a socket misuse that the caller then steps over. */
public final class vz0 {
    private vz0() {
    }

    public static void j(String message) {
        Log.w("ServerSocketConnection", message);
    }
}
