/*
 * Subscription handle that does nothing when added and, on removal, takes its listener out of the
 * source registry's listeners collection.
 */
package unnamed;

public final class ListenerRemover implements Subscription {
   public final ListenerRegistry source;
   public final ChangeListener listener;

   @Override
   public final void onAdd() {
   }

   @Override
   public final void onRemove() {
      this.source.listeners.remove(this.listener);
   }

   public ListenerRemover(ListenerRegistry source, ChangeListener listener) {
      this.source = source;
      this.listener = listener;
   }
}
