/*
 * Continuation for a suspending collect: each resume stores the result, sets the sign bit of label
 * and re-enters CollectHelper.collect, passing this continuation.
 */
package unnamed;

public final class CoroutineContinuation extends ContinuationBase {
   public int label;
   public ContinuationState flow;
   public ValueCollector collector;
   public Object result;

   public CoroutineContinuation(CoroutineScopeMarker completion) {
      super(completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return CollectHelper.collect(null, this);
   }
}
