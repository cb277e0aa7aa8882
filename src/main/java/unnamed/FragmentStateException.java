/*
 * Unchecked exception base that carries the given object alongside its message.
 */
package unnamed;

public abstract class FragmentStateException extends RuntimeException {
   public final androidx.fragment.app.o fragmentManager;

   public FragmentStateException(androidx.fragment.app.o fragmentManager, String message) {
      super(message);
      this.fragmentManager = fragmentManager;
   }
}
