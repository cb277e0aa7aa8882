package unnamed;

import android.view.Window;

/** The system bar appearance API 30 to 34 (WindowInsetsControllerCompat picks the calls by API level). */
public final class InsetsAppearance30 extends InsetsAppearance {
    public InsetsAppearance30(Window window, DecorViewController decorViewController) {
        super(window, decorViewController);
    }
}
