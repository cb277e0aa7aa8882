/*
 * An immutable per-group record holding one int and one boolean for each track in the group, plus
 * an adaptive flag. Equality and hashing cover the group, the flag and both arrays.
 */
package unnamed;

import java.util.Arrays;

public final class TrackSupport {
    public final Spec trackGroup;
    public final boolean adaptive;
    public final int length;
    public final int[] supportedFormats;
    public final boolean[] trackSupported;

    static {
        Numbers.toKey(0);
        Numbers.toKey(1);
        Numbers.toKey(3);
        Numbers.toKey(4);
    }

    public TrackSupport(Spec group, boolean adaptiveSupported, int[] formatSupport, boolean[] selected) {
        this.length = group.length;
        // Each array must have exactly one entry per track in the group, or checkArgument fails.
        Assertions.checkArgument(length == formatSupport.length && this.length == selected.length);
        this.trackGroup = group;
        // Adaptive is true only when the caller allows it and the group has more than one track,
        // so a single-track group is never adaptive.
        this.adaptive = adaptiveSupported && this.length > 1;
        // The arrays are cloned, so later changes to the caller's arrays cannot alter this object
        // or its hash.
        this.supportedFormats = (int[]) formatSupport.clone();
        this.trackSupported = (boolean[]) selected.clone();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            // An exact class match is required, so a subclass instance never equals a
            // TrackSupport.
            if (obj != null && TrackSupport.class == obj.getClass()) {
                TrackSupport trackSupport = (TrackSupport) obj;
                return this.adaptive == trackSupport.adaptive && this.trackGroup.equals(trackSupport.trackGroup) && Arrays.equals(this.supportedFormats, trackSupport.supportedFormats) && Arrays.equals(this.trackSupported, trackSupport.trackSupported);
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A base-31 combination of the same four parts that equals compares; length is left out
        // because it comes from the group.
        return ((((this.trackGroup.hashCode() * 31) + (this.adaptive ? 1 : 0)) * 31) + Arrays.hashCode(this.supportedFormats)) * 31 + Arrays.hashCode(this.trackSupported);
    }
}
