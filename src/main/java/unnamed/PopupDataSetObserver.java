/*
 * Keeps a list popup in step with its adapter data: a change re-shows the popup only if its window
 * is already showing, and invalidation dismisses it.
 */
package unnamed;

import android.database.DataSetObserver;

public final class PopupDataSetObserver extends DataSetObserver {
   public final ListPopup popup;

   public PopupDataSetObserver(ListPopup popup) {
      this.popup = popup;
   }

   @Override
   public final void onChanged() {
      ListPopup popup = this.popup;
      if (popup.window.isShowing()) {
         popup.show();
      }

   }

   @Override
   public final void onInvalidated() {
      this.popup.dismiss();
   }
}
