package unnamed;

import android.view.Window;

/** The system bar appearance before API 30 (WindowInsetsControllerCompat picks the calls by API level). */
public final class InsetsAppearanceLegacy extends InsetsAppearance {
    public InsetsAppearanceLegacy(Window window, DecorViewController decorViewController) {
        super(window, decorViewController);
    }
}
