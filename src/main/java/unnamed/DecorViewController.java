package unnamed;

import android.view.View;

/** The window's decor view, as the insets appearance classes act on it. */
public final class DecorViewController {
    public final View decorView;

    public DecorViewController(View decorView) {
        this.decorView = decorView;
    }
}
