/*
 * One-shot latch: block and blockUninterruptibly wait on this object's monitor until open sets
 * signaled and wakes every waiter, and nothing here resets the flag. Both waits catch interrupts
 * but re-interrupt the thread before returning.
 */
package unnamed;

import android.os.SystemClock;

public final class ConditionVariable {
   public final TimeProvider lock;
   public boolean signaled;

   public ConditionVariable() {
      this(TimeProvider.DEFAULT);
   }

   public ConditionVariable(TimeProvider clock) {
      this.lock = clock;
   }

   public final synchronized void block() {
      boolean interrupted = false;

      while(true) {
         boolean isSignaled = this.signaled;
         if (isSignaled) {
            if (interrupted) {
               Thread.currentThread().interrupt();
            }

            return;
         }

         try {
            TimeProvider clock = this.lock;
            clock.getClass();
            this.wait();
         } catch (InterruptedException e) {
            interrupted = true;
         }
      }
   }

   /**
    * A timeout of zero or less returns the flag at once. Otherwise the remaining time is
    * recomputed from elapsedRealtime after each wakeup: with now 1000 and timeout 500 the deadline
    * is 1500, and a wakeup at 1200 leads to a wait of 300.
    */
   public final synchronized boolean blockUninterruptibly(long timeoutMs) {
      if (timeoutMs <= 0L) {
         return this.signaled;
      }

      TimeProvider clock = this.lock;
      clock.getClass();
      long now = SystemClock.elapsedRealtime();
      long deadline = now + timeoutMs;
      // An overflowing sum wraps below now, so the method falls back to the unbounded block.
      if (deadline < now) {
         this.block();
      } else {
         boolean interrupted = false;

         while(!this.signaled && now < deadline) {
            try {
               TimeProvider waitClock = this.lock;
               waitClock.getClass();
               this.wait(deadline - now);
            } catch (InterruptedException e) {
               interrupted = true;
            }

            TimeProvider nowClock = this.lock;
            nowClock.getClass();
            now = SystemClock.elapsedRealtime();
         }

         if (interrupted) {
            Thread.currentThread().interrupt();
         }
      }

      return this.signaled;
   }

   /**
    * Returns true only for the call that flips the flag; later calls return false and notify
    * nobody.
    */
   public final boolean open() {
      synchronized(this) {
         if (!this.signaled) {
            this.signaled = true;
            this.notifyAll();
            return true;
         }
      }

      return false;
   }
}
