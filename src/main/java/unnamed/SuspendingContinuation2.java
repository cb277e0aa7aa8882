/*
 * A continuation that stores the resumed value, sets the sign bit of label by ORing in
 * Integer.MIN_VALUE, and re-enters owner.a with 0L and itself.
 */
package unnamed;

public final class SuspendingContinuation2 extends ContinuationBase {
    public PendingContinuation pendingContinuation;
    public int label;
    public final LongSuspendFunction owner;
    public Object result;

    public SuspendingContinuation2(LongSuspendFunction owner, ContinuationBase continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.a(0L, this);
    }
}
