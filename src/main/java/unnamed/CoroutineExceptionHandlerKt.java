/*
 * Sends an exception raised in an execution context to that context's ErrorHandler. It uses
 * GlobalErrorHandler when the context has no handler or when looking one up throws.
 */
package unnamed;

public abstract class CoroutineExceptionHandlerKt {
    public static final void handleCoroutineException(ExecutionContext context, Throwable exception) {
        // Wrapped throwables are unwrapped first, so handlers receive the underlying exception
        // rather than the wrapper.
        if (exception instanceof WrappedThrowable) {
            exception = ((WrappedThrowable) exception).original;
        }
        ErrorHandler handler;
        try {
            handler = (ErrorHandler) context.get(ContextKeys.ERROR_HANDLER);
        } catch (Throwable throwable) {
            // If the lookup failed with the very exception being handled, it is passed on
            // unchanged. Otherwise both are kept: the lookup failure becomes the cause and the
            // original is added as suppressed.
            if (exception != throwable) {
                RuntimeException runtimeException = new RuntimeException("Exception while trying to handle coroutine exception", throwable);
                ThrowableHelper.addSuppressed(runtimeException, exception);
                exception = runtimeException;
            }
            GlobalErrorHandler.handle(context, exception);
            return;
        }

        // A context's own handler gets the exception; only contexts without one reach the global
        // fallback.
        if (handler != null) {
            handler.handle(context, exception);
            return;
        }
        GlobalErrorHandler.handle(context, exception);
    }
}
