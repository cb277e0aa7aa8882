/*
 * Runnable with two actions on a MenuOwner: kind 0 passes it to the static MenuOwner.update, and
 * any other kind calls its invalidateMenu.
 */
package unnamed;

public final class DispatchRunnable2 implements Runnable {

   public final MenuOwner target;
   public final int kind;

   public DispatchRunnable2(MenuOwner view, int kind) {
      this.kind = kind;
      this.target = view;
   }

   @Override
   public void run() {
      switch (this.kind) {
         case 0:
            MenuOwner.update(this.target);
            return;
         default:
            this.target.invalidateMenu();
      }
   }
}
