/*
 * Single-method listener that receives each Event through onEvent.
 */
package unnamed;

public interface Listener3 {
    void onEvent(Event event);
}
