/*
 * Application exception for protocol errors, with an optional cause.
 */
package unnamed;

public final class ProtocolException extends AppException {
    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(String message, Throwable cause) {
        super(message, cause);
    }
}
