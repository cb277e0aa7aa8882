/*
 * Mutable holder for an enabled flag, a width, a height and an index, with no logic.
 */
package unnamed;

public final class TrackState {
    public boolean enabled;
    public int width;
    public int height;
    public int index;
}
