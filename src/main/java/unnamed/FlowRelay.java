package unnamed;

import kotlin.coroutines.Continuation;

/** The emit of a flow collector that EmitContinuation resumes. */
public interface FlowRelay {
    Object emit(Object value, Continuation continuation);
}
