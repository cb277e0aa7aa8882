package unnamed;

import android.view.Window;

/** The system bar appearance API 35 and later (WindowInsetsControllerCompat picks the calls by API level). */
public final class InsetsAppearance35 extends InsetsAppearance {
    public InsetsAppearance35(Window window, DecorViewController decorViewController) {
        super(window, decorViewController);
    }
}
