/*
 * Callback that receives a SessionEvent together with the integer id of its session.
 */
package unnamed;

public interface EventListener {

    public void onEvent(SessionEvent event, int sessionId);
}
