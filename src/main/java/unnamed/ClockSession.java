package unnamed;

/** A session a Clock2 creates. */
public interface ClockSession {
}
