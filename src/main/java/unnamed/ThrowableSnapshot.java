/*
 * Copies a throwable into a tree of snapshots holding its message, class name, cause, suppressed
 * throwables and stack frames, each frame wrapped in a BufferPool. The shared seen set breaks
 * cycles: a throwable already visited is left out rather than copied again.
 */
package unnamed;

import java.util.LinkedList;
import java.util.Set;

public final class ThrowableSnapshot {
   public final String message;
   public final ThrowableSnapshot cause;
   public final String className;
   public final ThrowableSnapshot[] suppressed;
   public final BufferPool[] stackTrace;

   public ThrowableSnapshot(Throwable throwable, Set seen) {
      seen.add(throwable);
      this.message = throwable.getMessage();
      // The cause is copied, and so added to seen, before the suppressed list is walked, so a
      // throwable that is both the cause and suppressed appears only as the cause.
      if (throwable.getCause() != null && !seen.contains(throwable.getCause())) {
         this.cause = new ThrowableSnapshot(throwable.getCause(), seen);
      } else {
         this.cause = null;
      }

      this.className = throwable.getClass().getName();
      Throwable[] suppressedErrors = throwable.getSuppressed();
      LinkedList list = new LinkedList();
      int count = suppressedErrors.length;

      int index;
      for(index = 0; index < count; ++index) {
         Throwable item = suppressedErrors[index];
         if (!seen.contains(item)) {
            list.add(new ThrowableSnapshot(item, seen));
         }
      }

      // With no suppressed throwables the result is an empty array, never null.
      this.suppressed = (ThrowableSnapshot[])list.toArray(new ThrowableSnapshot[0]);
      StackTraceElement[] elements = throwable.getStackTrace();
      this.stackTrace = new BufferPool[elements.length];
      count = elements.length;

      for(index = 0; index < count; ++index) {
         this.stackTrace[index] = new BufferPool(elements[index], 25);
      }

   }
}
