/*
 * Continuation that re-enters owner.execute with itself, holding context, result and label between
 * calls.
 */
package unnamed;

public final class SuspendingContinuation3 extends ContinuationBase {
    public Context3 context;
    public Object result;
    public int label;

    public final SuspendFunction owner;

    public SuspendingContinuation3(SuspendFunction owner, ContinuationBase completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit of label changes here; its low bits keep their value.
        label |= Integer.MIN_VALUE;
        return owner.execute(null, this);
    }
}
