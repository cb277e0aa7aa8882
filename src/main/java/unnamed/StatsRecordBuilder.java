package unnamed;

/** The values a StatsRecord is built from. */
public final class StatsRecordBuilder {
    public long startTime;
    public long endTime;
    public long timeOffset;
    public float scaleX;
    public float scaleY;
}
