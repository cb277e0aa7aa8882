package unnamed;

/**
 * Receives notifications when a session opens and when it closes.
 */
public interface SessionListener {

   /**
    * Triggered when the [session] is opened.
    */
   void onSessionOpened(Session session);

   /**
    * Triggered when the [session] is closed.
    */
   void onSessionClosed(Session session);

}
