/*
 * Three modes, with ordinals STRICT 0, LOG 1 and QUIET 2.
 */
package unnamed;

public enum LogMode {
    STRICT,
    LOG,
    QUIET
}
