/*
 * An immutable value holding a time span, a time offset and two scale factors, copied from a
 * StatsRecordBuilder. equals and hashCode cover all five fields, so two records built from the
 * same builder values are equal and hash alike.
 */
package unnamed;

public final class StatsRecord {
    public final long startTime;
    public final long endTime;
    public final long timeOffset;
    public final float scaleX;
    public final float scaleY;

    static {
        // Runs once at class load: it builds a record from a fresh builder and discards it, then
        // calls Numbers.toKey for 0 through 4, ignoring the results.
        StatsRecordBuilder builder = new StatsRecordBuilder();
        new StatsRecord(builder);
        Numbers.toKey(0);
        Numbers.toKey(1);
        Numbers.toKey(2);
        Numbers.toKey(3);
        Numbers.toKey(4);
    }

    public StatsRecord(StatsRecordBuilder builder) {
        long startTime = builder.startTime;
        long endTime = builder.endTime;
        long timeOffset = builder.timeOffset;
        float scaleX = builder.scaleX;
        float scaleY = builder.scaleY;
        this.startTime = startTime;
        this.endTime = endTime;
        this.timeOffset = timeOffset;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * The floats are compared with ==, so 0.0 equals -0.0 and a NaN scale never equals itself. A
     * record with a NaN scale is therefore unequal to a copy, though the identity check still
     * matches it with itself.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StatsRecord)) {
            return false;
        }
        StatsRecord other = (StatsRecord) o;
        return startTime == other.startTime && endTime == other.endTime && timeOffset == other.timeOffset
                && scaleX == other.scaleX && scaleY == other.scaleY;
    }

    @Override
    public final int hashCode() {
        long startTime = this.startTime;
        long endTime = this.endTime;
        long timeOffset = this.timeOffset;
        float scaleX = this.scaleX;
        // Each long is folded by XOR-ing its high and low 32 bits, and the fields are combined
        // with multiplier 31. A float equal to 0.0, including -0.0, hashes to 0, so the two zeros
        // that equals treats as equal also hash alike.
        int result = ((((int) (startTime ^ startTime >>> 32) * 31 + (int) (endTime ^ endTime >>> 32)) * 31
                + (int) (timeOffset >>> 32 ^ timeOffset)) * 31
                + (scaleX != 0.0F ? Float.floatToIntBits(scaleX) : 0)) * 31;
        float scaleY = this.scaleY;
        return result + (scaleY != 0.0F ? Float.floatToIntBits(scaleY) : 0);
    }
}
