/*
 * Base for tasks with start and stop hooks, an enabled flag and a start time.
 */
package unnamed;

public abstract class TimedTask extends TaskBase {

   public boolean enabled;
   public long startTime;

   public abstract void start();

   public abstract void stop();
}
