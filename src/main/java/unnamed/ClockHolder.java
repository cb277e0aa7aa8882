/*
 * Picks a clock once, at class load: ElapsedClock(0) when elapsedRealtimeNanos can be called,
 * otherwise ElapsedClock(1) after a fallback call to elapsedRealtime.
 */
package unnamed;

import android.os.SystemClock;

public abstract class ClockHolder {
    public static final ElapsedClock CLOCK;
    static {
        ElapsedClock clock;
        try {
            SystemClock.elapsedRealtimeNanos();
            clock = new ElapsedClock(0);
        } catch (Throwable t) {
            SystemClock.elapsedRealtime();
            clock = new ElapsedClock(1);
        }
        CLOCK = clock;
    }
}
