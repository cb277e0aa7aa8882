/*
 * Coroutine continuation that, on resume, stores the result and calls
 * UpgradeSession.processSuspend with itself.
 */
package unnamed;

public final class SuspendWrapper extends ContinuationBase {

    public UpgradeSession owner;

    public Object result;
    public final UpgradeSession scope;
    public int label;

    public SuspendWrapper(UpgradeSession upgradeSession, ContinuationBase completion) {
        super(completion);
        this.scope = upgradeSession;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label to mark resumption while keeping the lower state bits.
        this.label |= Integer.MIN_VALUE;
        return this.scope.processSuspend(this);
    }
}
