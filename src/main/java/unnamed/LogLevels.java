package unnamed;

/**
 * Abstract, so never instantiated; it only holds the shared default level, which is QUIET.
 */
public abstract class LogLevels {
    public static final LogLevel DEFAULT_LOG_LEVEL = LogLevel.QUIET;
}
