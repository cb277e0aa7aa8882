package unnamed;

/** An event of a session, handed to EventListener with its session id. */
public interface SessionEvent {
}
