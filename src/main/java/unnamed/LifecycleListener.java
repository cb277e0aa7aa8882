/*
 * Listener whose four callbacks default to doing nothing, so implementors override only what they
 * need.
 */
package unnamed;

public interface LifecycleListener {
    LifecycleListenerDefaults EMPTY = new LifecycleListenerDefaults();

    default void onEvent(ListenerEvent event) {
    }

    default void onFinish() {
    }

    default void onStart() {
    }

    default void onStop() {
    }
}
