package unnamed;

import kotlin.coroutines.Continuation;

/** A suspend function that SuspendingContinuation resumes. */
public interface FlowSuspendFunction {
    Object c(SuspendFlow flow, Continuation continuation);
}
