/*
 * Two session error kinds: a surface that needs a reset, and an unknown error.
 */
package unnamed;

public enum SessionError {
    SESSION_ERROR_SURFACE_NEEDS_RESET, SESSION_ERROR_UNKNOWN
}
