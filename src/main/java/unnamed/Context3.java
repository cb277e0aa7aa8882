package unnamed;

/** A context a SuspendingContinuation3 keeps. */
public interface Context3 {
}
