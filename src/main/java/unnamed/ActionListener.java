/*
 * Listener contract: canHandle tests a menu, onStateChanged reports its active flag.
 */
package unnamed;

public interface ActionListener {
    boolean canHandle(MenuModel menu);

    void onStateChanged(MenuModel menu, boolean active);
}
