/*
 * Exposes the base task as a ScheduledFuture whose delay is zero in any unit, so it counts as
 * already due, and whose comparison orders it before any other Delayed.
 */
package unnamed;

import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DelayedTask extends DelayedTaskBase implements ScheduledFuture{
    public DelayedTask(final Object o, final int n) {
        super(o, n);
    }

    @Override
    public final int compareTo(final Object o) {
        final Delayed delayed = (Delayed) o;
        return -1;
    }

    @Override
    public final long getDelay(final TimeUnit timeUnit) {
        return 0L;
    }
}
