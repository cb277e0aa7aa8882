package unnamed;

import android.content.Context;

/** The application context shared by the Jieli OTA classes; the first JieliFotaHandler sets it. */
public final class AppContextHolder {
    public static Context appContext;

    private AppContextHolder() {
    }
}
