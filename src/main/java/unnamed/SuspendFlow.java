package unnamed;

/** A flow (SuspendingContinuation). */
public interface SuspendFlow {
}
