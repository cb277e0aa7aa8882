package unnamed;

/**
 * One of AirohaConnector's result handlers, told apart by kind (4 hears the device-role answer).
 * The device-control flows that would answer them stay out of the build with the device-control
 * classes.
 */
public final class StatusHandler {
    public final AirohaConnector owner;
    public final int kind;

    public StatusHandler(AirohaConnector owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
