package unnamed;

import android.view.View;

public final class ViewWrapper extends rp2 {
    public ViewWrapper(View view) {
        super(view);
    }
}
