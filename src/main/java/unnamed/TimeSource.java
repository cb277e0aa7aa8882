/*
 * Interface for a source that returns frame info for a time in microseconds, its total duration
 * and whether it is active.
 */
package unnamed;

public interface TimeSource {

    FrameInfo getFrameAt(long frameTimeUs);

    long getDuration();

    boolean isActive();
}
