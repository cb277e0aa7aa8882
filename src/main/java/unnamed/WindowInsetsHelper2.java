/*
 * Wraps a view's root window insets and links the wrapper back to the root view. It returns null
 * when the view has no root insets; otherwise it sets up the wrapper's implementation and
 * refreshes it before returning.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public abstract class WindowInsetsHelper2 {
   public static InsetsWrapper getRootInsets(View view) {
      WindowInsets rootInsets = view.getRootWindowInsets();
      // getRootWindowInsets gives null while the view is not attached to a window, and that null
      // is passed straight back.
      if (rootInsets == null) {
         return null;
      } else {
         InsetsWrapper wrapper = InsetsWrapper.wrap(rootInsets, null);
         InsetsImpl impl = wrapper.impl;
         // The implementation is linked to its wrapper and root view, and the root bounds are
         // copied before refresh runs.
         impl.setRootInsets(wrapper);
         View rootView = view.getRootView();
         impl.copyRootViewBounds(rootView);
         impl.attachRootView(rootView);
         impl.refresh();
         return wrapper;
      }
   }
}
