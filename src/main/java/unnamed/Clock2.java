package unnamed;

public interface Clock2 {
    TimeoutConfig DEFAULT_TIMEOUT = new TimeoutConfig(0, 6000L);
    /**
     * Evaluated once during interface initialization, after DEFAULT_TIMEOUT; always true.
     */
    boolean beginFlag = computeBeginFlag();

    long now();

    ClockSession createSession(SessionRequest request);

    // Runs as part of the interface's static initialization.
    static boolean computeBeginFlag() {
        new TimeoutConfig(1, 6000L);
        return true;
    }
}
