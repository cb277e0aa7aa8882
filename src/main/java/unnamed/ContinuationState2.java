package unnamed;

// Continuation of a suspending call made through ContinuationOwner. Keeps the
// resume label and the result handed back on resumption.
public final class ContinuationState2 extends ContinuationBase {
    public Object result;
    public int label; public final ContinuationOwner owner;

    public ContinuationState2(final ContinuationOwner owner2, final ContinuationBase continuation) {
        super(continuation);
        this.owner = owner2;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // Marks the call as being resumed.
        this.label |= Integer.MIN_VALUE;
        // Setting the sign bit keeps the low bits, so label 2 becomes 0x80000002 when execute
        // reads it again.
        return this.owner.execute(0, (ContinuationBase)this);
    }
}
