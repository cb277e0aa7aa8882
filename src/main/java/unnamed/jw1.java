package unnamed;

import android.util.Log;

/** Logs a media codec status that the caller then steps over. */
public final class jw1 {
    private jw1() {
    }

    public static void c(String message) {
        Log.w("SmartMediaCodec", message);
    }
}
