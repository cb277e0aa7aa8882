/*
 * An immutable position, speed and timestamp copied from a FrameSnapshotBuilder, compared and
 * hashed by value.
 */
package unnamed;

import java.util.Objects;

public final class FrameSnapshot {

    public final long position;
    public final float speed;
    public final long timestamp;

    public FrameSnapshot(FrameSnapshotBuilder builder) {
        this.position = builder.position;
        this.speed = builder.speed;
        this.timestamp = builder.timestamp;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FrameSnapshot)) {
            return false;
        }
        FrameSnapshot frameSnapshot = (FrameSnapshot) obj;
        // Speed is compared with ==, so a NaN speed makes a snapshot unequal to every other
        // snapshot, even one with the same fields.
        return this.position == frameSnapshot.position && this.speed == frameSnapshot.speed && this.timestamp == frameSnapshot.timestamp;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Objects.hash boxes the three fields into an array and combines their hashes in this
        // order.
        return Objects.hash(this.position, this.speed, this.timestamp);
    }
}
