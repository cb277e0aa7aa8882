/*
 * Static helpers that create a SurfaceControl transaction and queue a surface to be shown or
 * hidden in it; the screen changes only once the caller applies that transaction.
 */
package unnamed;

import android.view.SurfaceControl;

public abstract class SurfaceTransactions {
   public static SurfaceControl.Transaction createTransaction() {
      return new SurfaceControl.Transaction();
   }

   public static void hideSurface(SurfaceControl.Transaction transaction, SurfaceControl control) {
      transaction.setVisibility(control, false);
   }

   public static void showSurface(SurfaceControl.Transaction transaction, SurfaceControl control) {
      transaction.setVisibility(control, true);
   }
}
