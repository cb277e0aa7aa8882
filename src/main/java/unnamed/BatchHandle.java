package unnamed;

/** The handle of a batch (SuspendContinuation3). */
public interface BatchHandle {
}
