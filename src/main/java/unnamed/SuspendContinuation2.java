/*
 * Stores the state of one suspended call in public fields: label, an AutoCloseable resource and
 * the last result. invokeSuspend records the incoming result and sets the sign bit of state while
 * keeping its lower bits. It then re-enters owner.resume with 0 and this continuation, returning
 * whatever that call returns.
 */
package unnamed;

/**
 * Continuation that resumes a suspending call on its {@link SuspendableOwner}.
 */
public final class SuspendContinuation2 extends ContinuationBase {
    public int label;
    public AutoCloseable resource;
    public Object result;
    public int state;
    public final SuspendableOwner owner;

    public SuspendContinuation2(SuspendableOwner owner, ContinuationBase completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return this.owner.resume(0, this);
    }
}
