package unnamed;

import kotlin.coroutines.Continuation;

/** A suspend function that ContinuationState2 resumes. */
public interface ContinuationOwner {
    Object execute(int argument, Continuation continuation);
}
