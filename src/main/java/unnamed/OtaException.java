package unnamed;

/** A failed OTA step: its flag, the action and the cause. */
public abstract class OtaException extends Exception {
    public final int flag;
    public final String action;

    public OtaException(int flag, Throwable cause, String action) {
        super(action, cause);
        this.flag = flag;
        this.action = action;
    }
}
