package unnamed;

import kotlin.coroutines.Continuation;

/** A suspend function that SuspendingContinuation2 resumes. */
public interface LongSuspendFunction {
    Object a(long argument, Continuation continuation);
}
