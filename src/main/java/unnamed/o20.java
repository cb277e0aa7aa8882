package unnamed;

import kotlin.coroutines.Continuation;

/** A suspend function that SuspendingContinuation2 resumes. */
public interface o20 {
    Object a(long argument, Continuation continuation);
}
