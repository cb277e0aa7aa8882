package unnamed;

/** Base of the app's exceptions (ProtocolException). */
public abstract class AppException extends Exception {
    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }
}
