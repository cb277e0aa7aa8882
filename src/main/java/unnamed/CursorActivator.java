/*
 * Callback that switches to the system cursor named by kind.
 */
package unnamed;

public interface CursorActivator {
    void activateSystemCursor(String kind);
}
