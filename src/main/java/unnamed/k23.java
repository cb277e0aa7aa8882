package unnamed;

/** A flow (SuspendingContinuation). */
public interface k23 {
}
