/*
 * Holds the default logging mode, QUIET, as a shared constant.
 */
package unnamed;

public abstract class LogLevels {
    public static final LogMode DEFAULT_LOG_LEVEL = LogMode.QUIET;
}
