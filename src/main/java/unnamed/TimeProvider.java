package unnamed;

/** The clock a ConditionVariable waits by; DEFAULT is the system's. */
public final class TimeProvider {
    public static final TimeProvider DEFAULT = new TimeProvider();
}
