/*
 * A ScheduledTask that runs a wrapped Task once its delay has passed, and whose text form adds the
 * task to the base description.
 */
package unnamed;

public final class DelayedTask2 extends ScheduledTask {
   public final Task task;

   public DelayedTask2(long delayMillis, Task task) {
      super(delayMillis);
      this.task = task;
   }

   @Override
   public final void run() {
      this.task.run();
   }

   @Override
   public final String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append(super.toString());
      sb.append(this.task);
      return sb.toString();
   }
}
