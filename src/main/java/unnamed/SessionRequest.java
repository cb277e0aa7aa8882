package unnamed;

/** What a Clock2 creates a session for. */
public interface SessionRequest {
}
