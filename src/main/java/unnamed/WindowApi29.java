package unnamed;

import android.view.Window;

/** Window calls that exist from API 29 on. */
public final class WindowApi29 {
    private WindowApi29() {
    }

    public static void disableStatusBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    public static void disableNavigationBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
