package unnamed;

/** Asks MotionEventQueue for the event of one time. */
public final class MotionEventRequest {
    public long eventTime;
}
