package unnamed;

/** An item of a batch (SuspendContinuation3). */
public interface BatchItem {
}
