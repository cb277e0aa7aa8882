package unnamed;

/** State a SuspendContinuation keeps across a suspension. */
public interface SuspendFrame {
}
