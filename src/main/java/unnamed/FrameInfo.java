package unnamed;

/** A frame that a TimeSource gives for a time. */
public interface FrameInfo {
}
