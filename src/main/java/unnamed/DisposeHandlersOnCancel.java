/*
 * Disposes the handle of each AwaitAllHandler in the array when cancellation arrives, ignoring the
 * cause; the array is kept by reference, so changes made by its owner are seen by later disposals.
 */
package unnamed;

public final class DisposeHandlersOnCancel implements CancelHandler {
   public final AwaitAllHandler[] handles;

   public DisposeHandlersOnCancel(AwaitAllHandler[] handles) {
      this.handles = handles;
   }

   public final void disposeAll() {
      AwaitAllHandler[] handlers = this.handles;
      for (AwaitAllHandler handler : handlers) {
         DisposableRef handle = handler.handle;
         if (handle == null) {
            // A handler whose handle was never set stops the loop here, so handlers after it stay
            // undisposed; throw null ends the method even if the helper returns.
            EqualityUtils.throwUninitialized("handle");
            throw null;
         }

         handle.dispose();
      }
   }

   @Override
   public final void onCancel(Throwable cause) {
      disposeAll();
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("DisposeHandlersOnCancel[");
      builder.append(this.handles);
      builder.append(']');
      return builder.toString();
   }
}
