package unnamed;

import kotlin.coroutines.Continuation;

/** A suspend function that SuspendContinuation3 resumes. */
public interface BatchProcessor {
    Object process(Object first, Object second, Continuation continuation);
}
