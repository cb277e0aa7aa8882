/*
 * Wraps an Android View by passing it unchanged to ViewWrapperBase.
 */
package unnamed;

import android.view.View;

public final class ViewWrapper extends ViewWrapperBase {
    public ViewWrapper(View view) {
        super(view);
    }
}
