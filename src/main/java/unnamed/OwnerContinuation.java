/*
 * Resumption step for a suspended call on CoroutineOwner: it stores the resumed result and
 * re-enters owner.runSuspended, passing itself as the last argument and null for the other five.
 */
package unnamed;

public final class OwnerContinuation extends ContinuationBase {
    public ContinuationState state;
    public Object result;
    public int label;
    public final CoroutineOwner owner;

    public OwnerContinuation(CoroutineOwner owner, ContinuationBase completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flag the call as resumed for the owner's state machine
        this.label |= Integer.MIN_VALUE;
        return this.owner.runSuspended(null, null, null, null, null, this);
    }
}
