package unnamed;

/** State an OwnerContinuation keeps across a suspension. */
public interface ContinuationState {
}
