/*
 * On resume, stores the result, sets the sign bit of resultState while keeping its lower 31 bits,
 * and re-enters owner.c with a null first argument and this same continuation.
 */
package unnamed;

public final class SuspendingContinuation extends ContinuationBase {
   public Object result;
   public int resultState;
   public final FlowSuspendFunction owner;
   public boolean completed;
   public SuspendFlow flow;

   public SuspendingContinuation(FlowSuspendFunction owner, ContinuationBase completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.resultState |= Integer.MIN_VALUE;
      return this.owner.c(null, this);
   }
}
