/*
 * Checks or decrements a counter shared on the target, and calls complete with the stored argument
 * once that counter reads zero.
 */
package unnamed;

public final class CounterRunnable implements Runnable {
   public final int mode;
   public final CountedTarget target;
   public final Object argument;

   public CounterRunnable(final CountedTarget target, final Object argument, final int mode) {
      this.mode     = mode;
      this.target   = target;
      this.argument = argument;
   }

   @Override
   public final void run() {
      int mode = this.mode;
      Object argument = this.argument;
      CountedTarget target = this.target;
      boolean shouldComplete = false;
      // Mode 0 only reads the counter, while any other mode decrements it first. A counter at 1
      // therefore reaches 0 and completes, but a counter already at 0 drops to -1 and does not
      // complete.
      switch(mode) {
      case 0:
         if(target.count == 0) {
            shouldComplete = true;
         }
         break;
      default:
         --target.count;
         if(target.count == 0) {
            shouldComplete = true;
         }
      }

      if(shouldComplete) {
         target.complete(argument);
      }

   }
}
