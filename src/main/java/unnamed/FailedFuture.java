/*
 * Wraps a failure Throwable, and the constructor rejects null through Objects.requireNonNull,
 * which throws NullPointerException.
 */
package unnamed;

import java.util.Objects;

public final class FailedFuture {

   static {
      new FailedFuture(new FailureException("Failure occurred while trying to finish a future.", 2));
   }

   public final Throwable failure;

   public FailedFuture(Throwable failure) {
      super();
      this.failure = Objects.requireNonNull(failure);
   }
}
