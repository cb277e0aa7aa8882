package unnamed;

import kotlin.coroutines.Continuation;

/** The loads of a data store that its continuations resume. */
public interface DataStoreContext {
    Object load(Continuation continuation);

    Object load(Object key, boolean force, Continuation continuation);
}
