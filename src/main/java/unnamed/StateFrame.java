package unnamed;

/** State a DataStoreContinuation keeps across a suspension. */
public interface StateFrame {
}
