package unnamed;

/** The values a FrameSnapshot is built from. */
public final class FrameSnapshotBuilder {
    public long position;
    public float speed;
    public long timestamp;
}
