package unnamed;

import kotlin.coroutines.Continuation;

/** A suspend function that SuspendingContinuation3 resumes. */
public interface SuspendFunction {
    Object execute(Object argument, Continuation continuation);
}
