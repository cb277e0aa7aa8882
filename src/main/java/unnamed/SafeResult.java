/*
 * Splits a raw result into a success value, a failure and a flag, treating any ErrorHolder as
 * failure. The static helpers wrap an exception or a value into an Outcome and invoke the callback
 * with it.
 */
package unnamed;

public final class SafeResult {
    public final Object value;
    public final Object successValue;
    public final Throwable failure;
    public final boolean isFailure;

    public SafeResult(Object value) {
        this.value = value;
        this.successValue = value instanceof ErrorHolder ? (Object) null : value;
        this.failure = Outcome.exceptionOrNull(value);
        this.isFailure = value instanceof ErrorHolder;
    }

    public static final void resumeWithException(Throwable exception, UsbContext callback) {
        // getClass throws NullPointerException for a null exception before the callback runs.
        exception.getClass();
        FunctionTypes.checkArity(1, callback);
        ErrorHolder holder = new ErrorHolder(exception);
        callback.invoke(new Outcome(holder));
    }

    public static final void resumeWithValue(Object value, Object callback) {
        callback.getClass();
        FunctionTypes.checkArity(1, callback);
        ((UsbContext) callback).invoke(new Outcome(value));
    }
}
