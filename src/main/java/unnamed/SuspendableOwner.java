package unnamed;

import kotlin.coroutines.Continuation;

/** A suspend function that SuspendContinuation2 resumes. */
public interface SuspendableOwner {
    Object resume(int argument, Continuation continuation);
}
