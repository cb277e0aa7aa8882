package unnamed;

public final class SuspendingContinuation extends ContinuationBase {
   public Object result;
   public int resultState;
   public final c74 owner;
   public boolean completed;
   public k23 flow;

   public SuspendingContinuation(c74 owner, ContinuationBase completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.resultState |= Integer.MIN_VALUE;
      return this.owner.c((k23)null, this);
   }
}
