/*
 * Base for a coroutine that is both its own job and the continuation that completes it. The
 * constructor links it to the parent job. resumeWith turns a result into a completion state, and
 * onCompletion routes final states to onCancelled or onSuccess for subclasses.
 */
package unnamed;

public abstract class AbstractCoroutine extends AbstractCoroutineState implements CoroutineScopeMarker, ContinuationMarker {
   public final ScopeContext context;

   public AbstractCoroutine(ScopeContext parentContext, boolean active) {
      super(active);
      // Links to the job found in the parent context before this coroutine's own context is formed
      // from that parent context.
      attachParent((JobHandle) parentContext.get(JobKeys.JOB));
      this.context = parentContext.plus(this);
   }

   @Override
   public final void handleCompletionException(HandlerException exception) {
      CoroutineExceptionHandlerKt.handleCoroutineException(this.getContext(), exception);
   }

   @Override
   public final void onCompletion(Object state) {
      if (state instanceof FailedState) {
         FailedState failed = (FailedState) state;
         // A handled flag of 1, read with a volatile load, means the failure was already dealt
         // with.
         this.onCancelled(failed.cause, UnsafeAccess.UNSAFE.getIntVolatile(failed, FailedState.handledOffset) == 1);
         return;
      }
      this.onSuccess(state);
   }

   public void onCancelled(Throwable cause, boolean handled) {
   }

   public void onSuccess(Object value) {
   }

   @Override
   public final ScopeContext getContext() {
      return this.context;
   }

   @Override
   public final ScopeContext getCoroutineContext() {
      return this.context;
   }

   @Override
   public final void resumeWith(Object result) {
      Throwable exception = ResultUtils.exceptionOrNull(result);
      Object state = this.makeCompleting(exception != null ? new FailedState(exception, false) : result);
      // PENDING means makeCompleting has not settled the state yet, so afterResume is skipped; any
      // other returned state is passed on.
      if (state == StateMarkers.PENDING) {
         return;
      }
      this.afterResume(state);
   }

   @Override
   public final String cancellationMessage() {
      return this.getClass().getSimpleName().concat(" was cancelled");
   }
}
