package unnamed;

/** A pending continuation (SuspendingContinuation2). */
public interface PendingContinuation {
}
