/*
 * When the dropdown closes, sets the controller's m to true, stores the current uptime in its o
 * and then calls its s(false), in that order.
 */
package unnamed;

import android.os.SystemClock;
import android.widget.AutoCompleteTextView;

public final class DismissTracker implements AutoCompleteTextView.OnDismissListener {
   public final FloatingWindowController controller;

   public DismissTracker(FloatingWindowController controller) {
      this.controller = controller;
   }

   @Override
   public final void onDismiss() {
      this.controller.m = true;
      this.controller.o = SystemClock.uptimeMillis();
      this.controller.s(false);
   }
}
