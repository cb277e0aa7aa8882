/*
 * Lets a caller add a Consumer3 listener for multi-window mode changes and remove it later.
 */
package unnamed;

public interface MultiWindowListenerRegistry {
   void addOnMultiWindowModeChangedListener(Consumer3 listener);

   void removeOnMultiWindowModeChangedListener(Consumer3 listener);
}
