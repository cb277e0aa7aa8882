/*
 * Continuation for DataStoreContext.load. On resume it stores the result, sets the top bit of
 * resumeState and calls load again, passing itself.
 */
package unnamed;

public final class SuspendContinuation extends ContinuationBase {
    public SuspendFrame frame;
    public int resumeState;
    public final DataStoreContext host;
    public Object result;

    public SuspendContinuation(DataStoreContext host, ContinuationBase completion) {
        super(completion);
        this.host = host;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // ORing in Integer.MIN_VALUE sets only the sign bit, so a resumeState of 1 becomes
        // 0x80000001.
        this.resumeState |= Integer.MIN_VALUE;
        return this.host.load(null, false, this);
    }
}
