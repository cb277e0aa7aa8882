/*
 * Immutable holder of an enabled flag and a double score.
 */
package unnamed;

public final class ScoredFlag {
    public final boolean enabled;
    public final double score;

    public ScoredFlag(boolean enabled, byte[] data, double score) {
        this.enabled = enabled;
        this.score = score;
    }
}
