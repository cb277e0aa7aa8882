/*
 * Six nearest-match modes, each carrying a raw code equal to its declaration position from 0 to 5
 * and returned by getRaw; the entries list is built once from values() and shared by every
 * getEntries call.
 */
package unnamed;

public enum NearestMode {
    CLOSEST_HIGHER(0),
    CLOSEST_HIGHER_THEN_LOWER(1),
    CLOSEST_LOWER(2),
    CLOSEST_LOWER_THEN_HIGHER(3),
    NONE(4),
    UNKNOWN(5);

    private final int raw;

    private static final CompactList entries = EnumEntries.of(values());

    NearestMode(int raw){
        this.raw = raw;
    }

    public static CompactList getEntries(){
        return entries;
    }

    public final int getRaw() {
        return this.raw;
    }

    public static final NearestModeCompanion Companion = new NearestModeCompanion();
}
