package unnamed;

import android.view.View;

/** Base of the classes that wrap one view (ViewWrapper). */
public abstract class ViewWrapperBase {
    public final View view;

    public ViewWrapperBase(View view) {
        this.view = view;
    }
}
