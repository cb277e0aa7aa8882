package unnamed;

import android.view.View;

/** Base of the classes that wrap one view (ViewWrapper). */
public abstract class rp2 {
    public final View view;

    public rp2(View view) {
        this.view = view;
    }
}
