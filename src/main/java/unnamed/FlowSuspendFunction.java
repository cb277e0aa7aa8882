package unnamed;

import kotlin.coroutines.Continuation;

/** A suspend function that SuspendingContinuation resumes. */
public interface FlowSuspendFunction {
    Object c(k23 flow, Continuation continuation);
}
