/*
 * Completion callback for one of several awaited deferred values, sharing an AwaitAllState with
 * its sibling handlers. A failure resumes the shared continuation with a CompletedExceptionally,
 * then disposes the other handlers through a disposer read from a volatile field via Unsafe. A
 * success decrements the parent's remaining counter, and the handler that takes it to zero gathers
 * every result and resumes the continuation.
 */
package unnamed;

import java.util.ArrayList;

public final class AwaitAllHandler extends HandlerBase {
    public final AwaitAllState parent;
    public final Continuation continuation;
    private volatile Object _disposer$volatile;

    public DisposableHandle handle;

    public AwaitAllHandler(final AwaitAllState parent, final Continuation continuation) {
        this.parent = parent;
        this.continuation = continuation;
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }

    @Override
    public final void onComplete(Throwable completed) {
        Throwable throwable = completed;

        if (throwable != null) {
            // Try to resume the continuation with the failure
            final ResumeToken token = continuation.tryResume(new CompletedExceptionally(throwable, false), null);
            // A null token means this call did not resume the continuation, so neither
            // completeResume nor the disposer runs.
            if (token != null) {
                continuation.completeResume(token);

                // Dispose the remaining handlers
                final DisposeHandlersOnCancel disposer = (DisposeHandlersOnCancel) UnsafeAccess.UNSAFE.getObjectVolatile(this, DISPOSER_OFFSET);
                if (disposer != null) {
                    disposer.disposeAll();
                }
            }
        } else if (AwaitAllState.remainingUpdater.decrementAndGet(parent) == 0) {
            final Deferred[] deferreds = parent.deferreds;
            final ArrayList<Object> results = new ArrayList<>(deferreds.length);
            for (final Deferred deferred : deferreds) {
                results.add(deferred.getResult());
            }
            continuation.resumeWith(results);
        }

    }

    public static final long DISPOSER_OFFSET;

    static {
        try {
            // Offset for the volatile Unsafe read in onComplete, resolved once at class load; any
            // lookup failure is rethrown unchecked by rethrow.
            DISPOSER_OFFSET = UnsafeAccess.UNSAFE.objectFieldOffset(AwaitAllHandler.class.getDeclaredField("_disposer$volatile"));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
