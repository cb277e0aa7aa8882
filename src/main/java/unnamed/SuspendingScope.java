package unnamed;

import kotlin.coroutines.Continuation;

/** A suspend function that ScopeContinuation resumes. */
public interface SuspendingScope {
    Object execute(long argument, Continuation continuation);
}
