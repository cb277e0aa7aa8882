/*
 * Continuation that stores the resumed result, a label, a time and a resource for
 * SuspendingScope.execute between resumptions.
 */
package unnamed;

public final class ScopeContinuation extends ContinuationBase {
    public final SuspendingScope owner;
    public Object result;
    public int label;
    public long time;
    public AutoCloseable resource;

    public ScopeContinuation(SuspendingScope owner, ContinuationBase continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label is set while its lower bits are kept, and then owner.execute is
        // entered again with this continuation and 0L.
        this.label |= Integer.MIN_VALUE;
        return owner.execute(0L, this);
    }
}
