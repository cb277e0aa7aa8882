package unnamed;

/** The clock of elapsed time ClockHolder picks: kind 0 reads nanoseconds, kind 1 milliseconds. */
public final class ElapsedClock {
    public final int kind;

    public ElapsedClock(int kind) {
        this.kind = kind;
    }
}
