/*
 * States of a component, from not initialized through ready to released.
 */
package unnamed;

public enum InitState {
    NOT_INITIALIZED,
    INITIALIZING,
    PENDING_RELEASE,
    READY,
    RELEASED
}
