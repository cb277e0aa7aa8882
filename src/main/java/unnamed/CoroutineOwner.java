package unnamed;

import kotlin.coroutines.Continuation;

/** A suspend function that OwnerContinuation resumes. */
public interface CoroutineOwner {
    Object runSuspended(Object first, Object second, Object third, Object fourth, Object fifth, Continuation continuation);
}
