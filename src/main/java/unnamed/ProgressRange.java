package unnamed;

/** The share of the overall progress a stage covers: from base, range points wide. */
public final class ProgressRange {
    public final int base;
    public final int range;
    public final int step;

    public ProgressRange(int base, int range, int step) {
        this.base = base;
        this.range = range;
        this.step = step;
    }
}
