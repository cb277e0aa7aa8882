/*
 * Checked exception carrying a message and an underlying cause.
 */
package unnamed;

public final class WrappedException extends Exception {
   public WrappedException(String message, Throwable cause) {
      super(message, cause);
   }
}
